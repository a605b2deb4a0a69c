/*
 * Relays each event to the dream service's onDreamEvent; the service adds it to the session's
 * settings signal.
 */
package yo.daydream;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class DreamEventResetListener implements EventListener {
	final YoDreamService service;

	DreamEventResetListener(YoDreamService s) {
		this.service = s;
	}

	@Override
	public void onEvent(Event e) {
		service.onDreamEvent();
	}
}
