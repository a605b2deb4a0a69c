/*
 * Reacts to location change events carrying a LocationDelta and ignores deltas that are not
 * switches. For a switch, outside test mode and while an activity is active, it asks the location
 * manager to refresh the current weather of the owner's widget location from cache.
 */
package yo.widget;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import rs.lib.util.ActivityUtil;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;

class LocationSwitchListener implements EventListener {
	LocationSwitchListener(PreviewWidget controller) {
		owner = controller;
	}

	final PreviewWidget owner;

	@Override
	public void onEvent(Event e) {
		LocationDelta delta = (LocationDelta)((ValueEvent)e).value;
		if (!delta.switched)
			return;

		// In test mode, or with no active activity, a switch is accepted but no cache refresh is
		// requested.
		if (!AppLog.isTestMode && ActivityUtil.isActive) {
			Location location = owner.widgetModel.getLocation();
			AppHost.getInstance().getModel().getLocationManager().updateWeatherFromCache(location.getId(), "current");
		}

	}
}
