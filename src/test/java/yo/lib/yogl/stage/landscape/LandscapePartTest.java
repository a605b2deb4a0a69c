/*
 * Builds a small part tree under a landscape's root part and checks where each part's display
 * object comes from and what attach, hide, detach and dispose do to it. The landscape already
 * holds a drawn container named "tree" but nothing for "house", so the two parts cover both the
 * found case and the made case.
 */
package yo.lib.yogl.stage.landscape;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.display.DisplayContainer;
import app.thread.HandlerThreadController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Parts of a landscape attach to the display object of their name in the parent's content (or
 * make one), their children follow them, and detaching takes away only what they made.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapePartTest {

	@Test
	public void partsAttachAndDetachWithTheirChildren() {
		// The controller is built on the main looper's handler and not kept, so only its
		// construction matters here, before any scene object exists.
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		Landscape landscape = new Landscape();
		DisplayContainer drawnTree = new DisplayContainer();
		drawnTree.name = "tree";
		// Added before the root attaches, so the "tree" part finds this object instead of making
		// its own.
		landscape.addChild(drawnTree);

		LandscapePart house = new LandscapePart("house");
		LandscapePart chimney = new LandscapePart("chimney");
		// The chimney joins the house before anything attaches, so one attach of the root reaches
		// it and its object ends up inside the house's.
		house.add(chimney);
		LandscapePart tree = new LandscapePart("tree");
		LandscapeRootPart root = landscape.getRootPart();
		root.add(house);
		root.add(tree);

		root.attach();
		assertTrue(house.isAttached() && chimney.isAttached() && tree.isAttached());
		DisplayContainer houseDob = (DisplayContainer) landscape.getChildByName("house");
		assertNotNull("made for the part", houseDob);
		assertSame(houseDob.getChildByName("chimney"), chimney.getDob());
		assertSame("found in the drawing", drawnTree, tree.getDob());

		house.setVisible(false);
		assertFalse(house.isAttached() || chimney.isAttached());
		assertNull(landscape.getChildByName("house"));
		house.setVisible(true);
		assertTrue(chimney.isAttached());
		assertNotNull(landscape.getChildByName("house"));

		// The house's made object left the landscape when hidden, but this found object stays and
		// is only made invisible.
		tree.setVisible(false);
		assertSame("a drawn object stays, hidden", drawnTree, landscape.getChildByName("tree"));
		assertFalse(drawnTree.isVisible());

		root.detach();
		assertFalse(house.isAttached());
		assertNull(landscape.getChildByName("house"));

		// Disposing a part takes it out of its parent's child list and leaves its sibling there.
		house.dispose();
		assertTrue(root.myChildren.contains(tree) && !root.myChildren.contains(house));
	}
}
