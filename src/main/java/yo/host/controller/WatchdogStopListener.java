/*
 * When the watcher group finishes, this cancels the watchdog and schedules the deferred check that
 * fades the screen out if no new task has arrived.
 */
package yo.host.controller;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class WatchdogStopListener implements EventListener {
	final WaitScreenController controller;
	
	WatchdogStopListener(WaitScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onEvent(Event e) {
		controller.watchdogTimer.cancel();
		controller.scheduleCheck();
	}

};
