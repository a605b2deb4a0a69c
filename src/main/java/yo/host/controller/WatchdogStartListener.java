/*
 * When the watcher group starts, this starts the watchdog timer; the timer and its stuck-report
 * listener are built once and restarted on later starts.
 */
package yo.host.controller;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import rs.lib.util.Timer;

class WatchdogStartListener implements EventListener {
	final WaitScreenController controller;
	
	WatchdogStartListener(WaitScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onEvent(Event e) {
		if (controller.watchdogTimer == null) {
			controller.watchdogTimer = new Timer(20000L, 1);
			controller.watchdogTimer.dispatcher.addOnce(new StuckWaitScreenListener(this));
		}
		controller.watchdogTimer.start();
	}

};
