/*
 * On run, writes the held location id onto the controller's current location object and applies it
 * in one step.
 */
package app;

import app.debug.DebugScreenHolder;
import yo.lib.model.location.Location;

/**
 * On the GL thread: the selected location becomes the one the stage shows.
 */
class AtomicSelectTask implements Runnable {
    AtomicSelectTask(MainAppController owner, DebugScreenHolder holder, String resolvedLocationId, String locationId) {
        this.owner = owner;
        this.holder = holder;
        this.resolvedLocationId = resolvedLocationId;
        this.locationId = locationId;
    }

    final MainAppController owner;
    final DebugScreenHolder holder;
    final String resolvedLocationId;
    final String locationId;

    @Override
    public void run() {
        if (owner.disposing) return;
        Location location = owner.getLocationHolder().getLocation();
        // The id must be set before apply, because apply works on the location's state as it
        // stands at that moment.
        location.setId(locationId);
        location.apply();
    }
}
