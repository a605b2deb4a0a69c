/*
 * Listener that casts each event it receives to TouchInputEvent and passes it to its TapListener's
 * handleMotion.
 */
package app.ui.box;

import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TapEventForwarder implements EventListener {
	final TapListener owner;

	TapEventForwarder(TapListener owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.handleMotion((TouchInputEvent) event);
	}
}
