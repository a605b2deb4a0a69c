/*
 * Refreshes the controller it holds on every event, whatever the event carries.
 */
package yo.widget.small;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class WeatherChangeListener implements EventListener {
	final WidgetController controller;

	WeatherChangeListener(WidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		controller.refresh();
	}
}
