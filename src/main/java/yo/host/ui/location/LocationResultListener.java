/*
 * Turns the organizer's SelectedEvent into the picker activity's result and closes it without
 * animation. The location is first offered to recents, then returned in the "locationId" extra,
 * with Location.ID_HOME substituted when the home entry was chosen.
 */
package yo.host.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.ui.location.organizer.LocationOrganizer;
import yo.lib.model.location.Location;

class LocationResultListener implements EventListener {
    final LocationPickerFragment fragment;

    LocationResultListener(LocationPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        LocationOrganizer.SelectedEvent e = (LocationOrganizer.SelectedEvent) event;
        fragment.addToRecents(e.locationId, e.home);

        Intent intent = new Intent();
        String id = e.locationId;
        if (e.home) id = Location.ID_HOME;

        intent.putExtra("locationId", id);
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        // An empty locationId replaces the result code with RESULT_CANCELED, even when home was
        // set.
        if (TextUtils.isEmpty(e.locationId)) {
            fragment.getActivity().setResult(Activity.RESULT_CANCELED);
        }
        fragment.getActivity().finish();
        fragment.getActivity().overridePendingTransition(0, 0);
    }
}
