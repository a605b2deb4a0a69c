/*
 * Builds small display trees by hand and checks child order and reparenting, composed world
 * transform, alpha and visibility, and hit testing through the stage's touch dispatcher. setUp
 * makes a Stage on a SceneRenderer whose GlSurfaceViewThreadController is given null, so trees
 * attached to it can be tested without a GL surface. box makes an interactive container at a
 * position, with a hit rectangle starting at its own origin.
 */
package app.display;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.thread.GlSurfaceViewThreadController;
import app.thread.HandlerThreadController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The display tree: child order, world transforms and hit tests through the stage's touch
 * dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayListTest {

	private Stage stage;

	@Before
	public void setUp() {
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		stage = new Stage(new SceneRenderer(new GlSurfaceViewThreadController(null), "test"));
	}

	/**
	 * Since the hit rectangle starts at 0,0 in local space, it covers x..x+w and y..y+h in the
	 * parent's space until the box is scaled.
	 */
	private static DisplayContainer box(String name, float x, float y, float w, float h) {
		DisplayContainer c = new DisplayContainer();
		c.name = name;
		c.setX(x);
		c.setY(y);
		c.setHitRect(new Rectangle(0, 0, w, h));
		c.setInteractive(true);
		return c;
	}

	@Test
	public void childrenKeepInsertionOrderAndMoveOnReAdd() {
		DisplayContainer root = new DisplayContainer();
		DisplayContainer a = box("a", 0, 0, 1, 1);
		DisplayContainer b = box("b", 0, 0, 1, 1);
		DisplayContainer c = box("c", 0, 0, 1, 1);
		root.addChild(a);
		root.addChild(b);
		root.addChild(c);
		// Adding a child that is already present moves it instead of duplicating it: [a, b, c]
		// becomes [c, a, b].
		root.addChildAt(c, 0);
		assertEquals(Arrays.asList(c, a, b), root.children);

		DisplayContainer other = new DisplayContainer();
		// Adding to another container takes the child out of its old parent first: root goes from
		// [c, a, b] to [c, b].
		other.addChild(a);
		assertEquals(Arrays.asList(c, b), root.children);
		assertSame(other, a.parent);
		assertSame(b, root.getChildByName("b"));

		root.removeChild(b);
		// Removing a child clears its parent reference as well as the list entry.
		assertNull(b.parent);
		assertEquals(Arrays.asList(c), root.children);
	}

	@Test
	public void worldTransformComposesParentScaleAndChildPivot() {
		DisplayContainer parent = new DisplayContainer();
		stage.addChild(parent);
		parent.setX(100);
		parent.setScaleX(2);
		parent.setScaleY(2);
		DisplayContainer child = new DisplayContainer();
		parent.addChild(child);
		child.setX(10);
		child.setPivotX(5);
		child.setAlpha(0.5f);
		parent.setAlpha(0.4f);

		// m[0] is the x scale and m[2] the x translation. Mapping the pivot (local x 5) to 120
		// with scale 2 means m[2] = 100 + 2 * (10 - 5) = 110.
		float[] m = child.getWorldTransform();
		// local x 5 (the pivot) lands on child x 10, which the parent scales by 2 and moves by 100
		assertEquals(100 + 2 * 10, m[0] * 5 + m[2], 0.001f);
		assertEquals(2, m[0], 0.001f);
		// World alpha is the product along the chain: 0.5 * 0.4 = 0.2.
		assertEquals(0.2f, child.getWorldAlpha(), 0.001f);

		parent.setVisible(false);
		// Only the parent is hidden, yet the child's world visibility is false.
		assertEquals(false, child.isWorldVisible());
	}

	@Test
	public void hitTestFindsTopmostVisibleInteractiveChildInLocalSpace() {
		DisplayContainer back = box("back", 0, 0, 100, 100);
		DisplayContainer front = box("front", 50, 50, 100, 100);
		stage.addChild(back);
		stage.addChild(front);

		// Point (60,60) lies in both boxes, and front wins because it was added last and sits on
		// top.
		assertSame(front, stage.getTouchDispatcher().findTargetAt(60, 60));
		assertSame(back, stage.getTouchDispatcher().findTargetAt(20, 20));
		// x 200 is outside back (0..100) and front (50..150), so there is no target.
		assertNull(stage.getTouchDispatcher().findTargetAt(200, 20));

		front.setScaleX(0.5f);
		// front now covers x 50..100 only
		assertSame(front, stage.getTouchDispatcher().findTargetAt(80, 60));
		// Before the scale change x 120 hit front (50..150); now it falls outside both boxes.
		assertNull(stage.getTouchDispatcher().findTargetAt(120, 60));
		front.setVisible(false);
		// A hidden child is skipped, so the point that hit front now reaches back underneath.
		assertSame(back, stage.getTouchDispatcher().findTargetAt(60, 60));
	}

}
