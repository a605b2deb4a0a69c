/*
 * Checks that NotificationStyler.style reorders a container's children by depth. A child with no
 * depth goes to the back, and the rest follow from the largest depth to the smallest, whether the
 * depth is an Actor's z or a DisplayContainer's pseudoZ.
 */
package app.runtime.ui.actor;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.display.DisplayContainer;
import app.thread.HandlerThreadController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationStylerTest {

	@Test
	public void childrenAreOrderedFurthestFirstWithUndepthedAtTheBack() {
		// Built only for its side effect before any display objects are created.
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		DisplayContainer container = new DisplayContainer();
		DisplayContainer wall = new DisplayContainer();
		wall.pseudoZ = 5;
		Actor far = new Actor(new DisplayContainer());
		far.setZ(10);
		DisplayContainer sky = new DisplayContainer();
		Actor near = new Actor(new DisplayContainer());
		near.setZ(1);
		container.addChild(wall);
		container.addChild(far);
		container.addChild(sky);
		container.addChild(near);

		// Input order is wall(5), far(10), sky(none), near(1); the expected output is sky,
		// far(10), wall(5), near(1).
		NotificationStyler.style(container);

		assertSame(sky, container.getChildAt(0));
		assertSame(far, container.getChildAt(1));
		assertSame(wall, container.getChildAt(2));
		assertSame(near, container.getChildAt(3));
	}
}
