/*
 * Reapplies the fragment's display settings each time the event fires; the event itself is not
 * read.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class UpdateEventListener implements EventListener {
    final MainFragment activity;

    UpdateEventListener(MainFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Event event) {
        this.activity.applyDisplaySettings();
    }
}
