/*
 * Forces the clock widget's controller to redraw each time its event fires; ClockWidgetController
 * registers it for time-format changes.
 */
package yo.widget;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ClockHostListener implements EventListener{
	final ClockWidgetController owner;
	ClockHostListener(ClockWidgetController controller) {
		owner = controller;
	}
	@Override
	public void onEvent(Event e) {
		owner.controller.forceUpdate();
	}
}
