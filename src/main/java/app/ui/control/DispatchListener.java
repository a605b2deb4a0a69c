/*
 * Routes touch events to a ListScroller only while its motion source is visible. Down, move and up
 * go to onPress, onDrag and onRelease, and consumed is set from the paused flag before dispatch.
 */
package app.ui.control;

import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class DispatchListener implements EventListener {
	final ListScroller owner;

	DispatchListener(ListScroller owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		if (!owner.motionSource.isVisible())
			return;

		TouchInputEvent touchEvent = (TouchInputEvent) event;
		touchEvent.consumed = owner.paused;
		if (touchEvent.isDown())
			owner.onPress(touchEvent);
		else if (touchEvent.isMove())
			owner.onDrag(touchEvent);
		else if (touchEvent.isUp())
			owner.onRelease(touchEvent);
	}
}
