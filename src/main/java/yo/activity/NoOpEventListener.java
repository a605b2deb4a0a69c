/*
 * Event listener that ignores every event; it stores the fragment but never reads it.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class NoOpEventListener implements EventListener {
    final MainFragment activity;

    NoOpEventListener(MainFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Event event) {
    }
}
