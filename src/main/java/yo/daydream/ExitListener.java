/*
 * Calls the test activity's checkDestroyed on each event from the session's settings signal.
 */
package yo.daydream;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ExitListener implements EventListener {
	final DreamTestActivity activity;

	ExitListener(DreamTestActivity a) {
		this.activity = a;
	}

	@Override
	public void onEvent(Event e) {
		activity.checkDestroyed();
	}
}
