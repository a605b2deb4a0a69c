/*
 * Fires when a LocationRequestTask's timer elapses and fails that task with a timeout LoaderError;
 * the task's doFinish then stops the timer and removes it from the monitor.
 */
package yo.host.location;

import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TimeoutListener implements EventListener {
    final LocationRequestTask task;

    TimeoutListener(LocationRequestTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(Event event) {
        if (GoogleGeoLocationMonitor.debug) {
            AppLog.debug("GeoLocationMonitor.onTimeOut()");
        }
        LoaderError error = new LoaderError("Error", "timeout");
        this.task.errorFinish(error);
    }
}
