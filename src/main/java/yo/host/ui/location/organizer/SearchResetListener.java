package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SearchResetListener implements EventListener {
    final LocationOrganizer fragment;


    SearchResetListener(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // A reset causes the search to reload.
        this.fragment.reloadSearch();
    }
}
