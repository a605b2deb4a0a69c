/*
 * On the event, sets the controller's start location from the location id in its launch
 * parameters; the event itself is not read.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The launch location's info is downloaded: it becomes the start location.
 */
class LocationDownloadListener implements EventListener {
    LocationDownloadListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        if (owner.disposing) return;
        owner.setStartLocation(owner.launchParams.locationId);
    }
}
