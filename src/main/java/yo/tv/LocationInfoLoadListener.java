/*
 * Handles the end of a LocationInfoLoadFragment started by LocationSearchFragment. It
 * unsubscribes, reads the id and the loaded info, and clears the search fragment's reference so
 * another load can begin. It finishes with the location only when info arrived.
 */
package yo.tv;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.lib.model.location.LocationInfo;

class LocationInfoLoadListener implements EventListener {
    final LocationSearchFragment fragment;

    LocationInfoLoadListener(LocationSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        fragment.infoLoadFragment.finishSignals.removeListener(this);
        String locationId = fragment.infoLoadFragment.locationId;
        LocationInfo info = fragment.infoLoadFragment.loadedInfo;
        fragment.infoLoadFragment = null;

        if (info != null) {
            fragment.finishWithLocation(locationId, info);
        }
    }
}
