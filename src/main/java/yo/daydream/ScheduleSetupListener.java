/*
 * On the session's create signal, asks the dream service to post setupSession to the session's GL
 * thread.
 */
package yo.daydream;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ScheduleSetupListener implements EventListener {
	final YoDreamService service;

	ScheduleSetupListener(YoDreamService s) {
		this.service = s;
	}

	@Override
	public void onEvent(Event e) {
		service.scheduleSetup();
	}
}
