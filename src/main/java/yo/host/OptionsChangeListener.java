/*
 * Event listener that ignores the event's contents and forwards every notification it gets to the
 * host's onOptionsChanged.
 */
package yo.host;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Options changed: the host re-reads the switches its parts follow.
 */
class OptionsChangeListener implements EventListener {
	final AppHost host;

	OptionsChangeListener(AppHost host) {
		this.host = host;
	}

	@Override
	public void onEvent(Event event) {
		host.onOptionsChanged();
	}
}
