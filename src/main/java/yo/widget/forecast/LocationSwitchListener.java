/*
 * Handles location change events. When the delta says the location was switched, outside test mode
 * and with the weather cache feature on, it reloads forecast weather from cache for the widget's
 * location id.
 */
package yo.widget.forecast;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import rs.lib.util.Features;

import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;

class LocationSwitchListener implements EventListener {
	final ForecastWidgetController controller;

	LocationSwitchListener(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		LocationDelta d = (LocationDelta) ((ValueEvent)event).value;
		// Deltas that do not mark a switch change nothing here.
		if (d.switched && !AppLog.isTestMode && Features.weatherCache) {
			Location loc = controller.widgetModel.getLocation();
			AppHost.getInstance().getModel().getLocationManager().updateWeatherFromCache(loc.getId(), "forecast");
		}
	}
}
