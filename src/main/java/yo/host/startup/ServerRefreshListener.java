/*
 * Event hook that makes the owning OptionsLoader write its location lists and then sends the
 * change through the main-thread Options.
 */
package yo.host.startup;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.storage.Options;

/**
 * Writes the recent and favourite lists into the options whenever the location manager changes.
 */
class ServerRefreshListener implements EventListener {
	final OptionsLoader owner;

	ServerRefreshListener(OptionsLoader owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.writeLocationLists();
		// invalidate is called before apply, so apply finds the options marked changed.
		Options.getMainThreadInstance().invalidate();
		Options.getMainThreadInstance().apply();
	}
}
