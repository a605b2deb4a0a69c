package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SuggestionsRestoreListener implements EventListener {
    final LocationOrganizer fragment;


    SuggestionsRestoreListener(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // Restores the suggestions to the fragment.
        this.fragment.restoreSuggestions();
    }
}
