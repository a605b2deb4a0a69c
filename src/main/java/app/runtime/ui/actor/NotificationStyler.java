/*
 * Sorts a container's children in place by each child's Actor.getDobZ depth, largest first,
 * through one shared comparator that holds no state.
 */
package app.runtime.ui.actor;

import app.display.DisplayContainer;
import app.display.DisplayObject;

import java.util.Collections;
import java.util.Comparator;

/**
 * Readies a container for actors: its children are put in depth order, furthest first, the order
 * Actor.updateZOrder keeps when actors move; children without a depth go to the back.
 */
public class NotificationStyler {
	private static final Comparator<DisplayObject> FURTHEST_FIRST = new Comparator<DisplayObject>() {
		@Override
		public int compare(DisplayObject a, DisplayObject b) {
			// The arguments are swapped to sort descending: with depths 1 and 5, the child at 5
			// comes first; Collections.sort is stable, so equal depths keep their order.
			return Float.compare(Actor.getDobZ(b), Actor.getDobZ(a));
		}
	};

	public static void style(DisplayContainer container) {
		Collections.sort(container.children, FURTHEST_FIRST);
	}
}
