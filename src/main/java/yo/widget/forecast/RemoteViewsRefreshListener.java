/*
 * Subscribed to the builder's change event. Each event makes the controller rebuild its remote
 * views and push them to AppWidgetManager.
 */
package yo.widget.forecast;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RemoteViewsRefreshListener implements EventListener {
	final ForecastWidgetController controller;

	RemoteViewsRefreshListener(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		controller.doUpdateRemoteViews();
	}
}
