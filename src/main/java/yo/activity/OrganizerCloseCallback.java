/*
 * One-shot listener for the location organizer's close: it unsubscribes itself from onClosed
 * before telling the fragment the search closed, so later closes don't reach it.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The location search for home closed.
 */
class OrganizerCloseCallback implements EventListener {
    final MainFragment fragment;

    OrganizerCloseCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        fragment.locationOrganizer.onClosed.removeListener(this);
        fragment.onSearchClosed();
    }
}
