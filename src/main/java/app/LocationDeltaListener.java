/*
 * Unless disposing, rebroadcasts location events through onLocationSignal and, for home or info
 * changes, re-resolves the current location and landscape.
 */
package app;

import yo.lib.model.location.LocationDelta;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

class LocationDeltaListener implements EventListener {
    LocationDeltaListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        if (owner.disposing) return;
        owner.onLocationSignal.dispatch(event);
        LocationDelta delta = (LocationDelta) ((ValueEvent) event).value;
        // Skipped while locationSelectTask is non-null, that is, while a location selection is in
        // progress.
        if ((delta.home || delta.info) && owner.locationSelectTask == null) {
            owner.resolveCurrentLocationAndLandscape(false);
        }
    }
}
