/*
 * On each timer tick, forces the widget to redraw and then re-arms the update timer for the next
 * minute boundary.
 */
package yo.widget;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class WeatherUpdateListener implements EventListener{
	final UpdateTimeWidgetController owner;
	WeatherUpdateListener(UpdateTimeWidgetController controller) {
		owner = controller;
	}
	@Override
	public void onEvent(Event e) {
			owner.controller.forceUpdate();
			owner.scheduleUpdate();
	}
}
