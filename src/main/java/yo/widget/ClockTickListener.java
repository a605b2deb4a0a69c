/*
 * Handles each tick of the clock timer by redrawing the widget and then arming the next tick.
 */
package yo.widget;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ClockTickListener implements EventListener{
	final ClockWidgetController owner;
	ClockTickListener(ClockWidgetController controller) {
		owner = controller;
	}
	@Override
	public void onEvent(Event e) {
		// A tick that arrives after the timer was cleared is ignored, so nothing is redrawn and no
		// new tick is armed.
		if(owner.timer == null) return;
		owner.controller.forceUpdate();
		owner.scheduleTick();
	}
}
