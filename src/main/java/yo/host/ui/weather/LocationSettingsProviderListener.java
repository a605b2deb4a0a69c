/*
 * On each event, reads the provider list controller's selected id and applies it to the activity,
 * turning the default row's empty id into null first.
 */
package yo.host.ui.weather;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LocationSettingsProviderListener implements EventListener {
	final CurrentWeatherLocationSettingsActivity activity;
	LocationSettingsProviderListener(CurrentWeatherLocationSettingsActivity act) {
		activity = act;
	}
	@Override
	public void onEvent(Event event) {
		String id = activity.providerController.getSelectedProviderId();
		if ("".equals(id)) {
			id = null;
		}
		activity.applyProvider(id);
	}
}
