/*
 * Passes the result of a finished geo location request to the controller's first-location step.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.location.LocationRequestTask;

/**
 * The first geo location request ended: its location info (or none) becomes the first location.
 */
class GeoLocationListener implements EventListener {
    GeoLocationListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // These casts throw ClassCastException unless the event is a TaskEvent that holds a
        // LocationRequestTask.
        LocationRequestTask task = (LocationRequestTask) ((app.task.composite.TaskEvent) event).getTask();
        owner.onFirstLocationKnown(task.isCancelled() ? null : task.locationInfo);
    }
}
