/*
 * Keeps MainFragment.currentLocationInfo in step with the location held by the GL controller's
 * location holder.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import yo.lib.model.location.LocationDelta;

class LocationDeltaListener implements EventListener {
        final MainFragment fragment;

        LocationDeltaListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void onEvent(Event event) {
            LocationDelta delta = (LocationDelta) ((ValueEvent) event).value;
            // Only deltas flagged all or info refresh the cached info. The event must be a
            // ValueEvent holding a LocationDelta, or the casts throw.
            if (delta.all || delta.info)
                this.fragment.currentLocationInfo = this.fragment.glController.getLocationHolder().getLocation().getInfo();
        }
    }
