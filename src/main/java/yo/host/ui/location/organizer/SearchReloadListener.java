package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SearchReloadListener implements EventListener {
    final LocationOrganizer fragment;


    SearchReloadListener(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // Every event triggers a full reload of the search.
        this.fragment.reloadSearch();
    }
}
