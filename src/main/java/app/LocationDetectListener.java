/*
 * On the event, asks the controller to resolve the current location and landscape, passing false.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * A geo detection at start ended; the location manager has applied its result, so the stage
 * follows the selection.
 */
class LocationDetectListener implements EventListener {
    LocationDetectListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Nothing runs during the preload or once the controller is disposing.
        if (owner.disposing || owner.isPreloading()) return;
        owner.resolveCurrentLocationAndLandscape(false);
    }
}
