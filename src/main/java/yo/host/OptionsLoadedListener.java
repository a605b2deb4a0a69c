/*
 * Event listener that discards the event itself and calls the host's onOptionsLoaded each time it
 * fires.
 */
package yo.host;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The options file is read (or found missing): the model is read next.
 */
class OptionsLoadedListener implements EventListener {
	final AppHost host;

	OptionsLoadedListener(AppHost host) {
		this.host = host;
	}

	@Override
	public void onEvent(Event event) {
		host.onOptionsLoaded();
	}
}
