/*
 * Calls the organizer's restoreSuggestions for any event it receives, without reading the event.
 */
package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SuggestionsRestoreListener implements EventListener {
    final LocationOrganizer organizer;


    SuggestionsRestoreListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        // Restores the suggestions to the organizer.
        this.organizer.restoreSuggestions();
    }
}
