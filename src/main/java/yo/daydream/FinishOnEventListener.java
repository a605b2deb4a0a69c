/*
 * Finishes the dream service whenever the session's open signal fires; startSession registers it.
 */
package yo.daydream;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FinishOnEventListener implements EventListener {
	final YoDreamService service;

	FinishOnEventListener (YoDreamService service) {
		this.service = service;
	}

	@Override
	public void onEvent(Event e) {
		service.finish();
	}
}
