/*
 * Passes the outcome of an IP-based location download to the controller's first-location step.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.lib.model.location.LocationInfoDownloadTask;

/**
 * The location detected by IP is known (or not): it becomes the first location.
 */
class IpLocationListener implements EventListener {
    IpLocationListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // The cast throws ClassCastException unless the event is a TaskEvent that holds a
        // LocationInfoDownloadTask.
        LocationInfoDownloadTask task = (LocationInfoDownloadTask) ((TaskEvent) event).getTask();
        // Any download that did not succeed passes null instead of the task's info.
        owner.onFirstLocationKnown(task.isSuccess() ? task.getInfo() : null);
    }
}
