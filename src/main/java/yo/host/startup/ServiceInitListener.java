/*
 * Event hook that makes the owning OptionsLoader rewrite its landscapes and then sends the change
 * through the main-thread Options.
 */
package yo.host.startup;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.storage.Options;

/**
 * Rewrites the landscapes node of the options when the landscape collection changes.
 */
class ServiceInitListener implements EventListener {
	final OptionsLoader owner;

	ServiceInitListener(OptionsLoader owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.writeLandscapes();
		// invalidate is called before apply, so apply finds the options marked changed.
		Options.getMainThreadInstance().invalidate();
		Options.getMainThreadInstance().apply();
	}
}
