/*
 * Forwards selected-day provider location updates to the builder only when the event's location id
 * matches the widget's location, compared case-insensitively. Updates for other locations are
 * ignored.
 */
package yo.widget.forecast;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.LocationUpdateEvent;

class LocationEventListener implements EventListener {
	final ForecastWidgetController controller;

	LocationEventListener(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		LocationUpdateEvent e = (LocationUpdateEvent) event;
		if (!e.locationId.equalsIgnoreCase(controller.widgetModel.getLocation().getId())) return;
		controller.renderer.onLocationUpdate(e);
	}
}
