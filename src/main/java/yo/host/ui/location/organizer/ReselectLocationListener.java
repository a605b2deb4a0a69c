package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ReselectLocationListener implements EventListener {
    final LocationOrganizer fragment;


    ReselectLocationListener(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // Reselects the home location using the fragment's current home id and selected flag.
        LocationOrganizer.handleHomeSelection(this.fragment, this.fragment.homeLocationId, this.fragment.homeSelected);
    }
}
