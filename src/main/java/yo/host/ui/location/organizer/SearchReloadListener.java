package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SearchReloadListener implements EventListener {
    final LocationOrganizer organizer;


    SearchReloadListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        // Every event triggers a full reload of the search.
        this.organizer.reloadSearch();
    }
}
