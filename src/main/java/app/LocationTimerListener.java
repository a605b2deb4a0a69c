/*
 * On each timer event, asks the controller to resolve location and landscape again, passing false.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * A minute passed since the location was checked: geo location is asked again.
 */
class LocationTimerListener implements EventListener {
    LocationTimerListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Skipped during the preload and while disposing.
        if (owner.disposing || owner.isPreloading()) return;
        owner.resolveCurrentLocationAndLandscape(false);
    }
}
