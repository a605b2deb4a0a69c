package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ReselectLocationListener implements EventListener {
    final LocationOrganizer organizer;


    ReselectLocationListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        // Reselects the home location using the organizer's current home id and selected flag.
        LocationOrganizer.handleHomeSelection(this.organizer, this.organizer.homeLocationId, this.organizer.homeSelected);
    }
}
