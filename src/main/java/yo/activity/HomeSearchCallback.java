/*
 * A one-shot listener on the location organizer's onOpened signal that tells the fragment the
 * search was opened.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The location search for home opened over the stage.
 */
class HomeSearchCallback implements EventListener {
    final MainFragment fragment;

    HomeSearchCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // The listener removes itself first, so later openings of the organizer do not call
        // onSearchOpened again.
        fragment.locationOrganizer.onOpened.removeListener(this);
        fragment.onSearchOpened();
    }
}
