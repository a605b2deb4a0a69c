/*
 * Event hook that makes the owning OptionsLoader drop its legacy location node and then sends that
 * change through the main-thread Options.
 */
package yo.host.startup;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.storage.Options;

/**
 * Once location infos change they live in the database, so the legacy options node is dropped.
 */
class LocationRefreshListener implements EventListener {
	final OptionsLoader owner;

	LocationRefreshListener(OptionsLoader owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.dropLegacyLocations();
		// invalidate is called before apply, so apply finds the options marked changed.
		Options.getMainThreadInstance().invalidate();
		Options.getMainThreadInstance().apply();
	}
}
