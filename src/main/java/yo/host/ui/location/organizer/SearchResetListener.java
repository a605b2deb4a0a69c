package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SearchResetListener implements EventListener {
    final LocationOrganizer organizer;


    SearchResetListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        // A reset causes the search to reload.
        this.organizer.reloadSearch();
    }
}
