/*
 * Forwards every event it receives to the controller it was built with, which then refreshes the
 * widget.
 */
package yo.widget.small;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LocationChangeListener implements EventListener {
	final WidgetController controller;

	LocationChangeListener(WidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		controller.refresh();
	}
}
