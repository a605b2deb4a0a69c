/*
 * Forwards every provider-change event to the owning WeatherSettingsFragment so it recomputes its
 * row descriptions; the event itself is ignored.
 */
package yo.tv.settings;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ProviderListener implements EventListener {
	final WeatherSettingsFragment owner;

	ProviderListener(WeatherSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		owner.refreshDescriptions();
	}
}
