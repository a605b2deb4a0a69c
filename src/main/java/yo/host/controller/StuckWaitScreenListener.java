/*
 * Fires when the watchdog timer expires before the watcher group finishes, and reports a stuck
 * wait screen with the group's state and the log trace.
 */
package yo.host.controller;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class StuckWaitScreenListener implements EventListener {
	final WatchdogStartListener watchdogStart;
	
	StuckWaitScreenListener(WatchdogStartListener watchdogStart) {
		this.watchdogStart = watchdogStart;
	}
	
	@Override
	public void onEvent(Event e) {
		WaitScreenController controller = watchdogStart.controller;
		String m = "WaitScreen stuck, myWatcherTask...\n" + controller.watcherTask.toString() + "\nlog...\n" + AppLog.getTrace();
		// Debug builds only log the report; otherwise it throws when throwOnError is set, and if
		// not it records a crash report and carries on.
		if (AppLog.debugEnabled) {
			AppLog.error(m);
		} else {
			if (AppLog.throwOnError) {
				throw new RuntimeException(m);
			} else {
				AppLog.recordCrash("WaitScreen stuck", m);
			}
		}
	}

};
