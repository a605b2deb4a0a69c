/*
 * Re-applies the host fragment's system UI visibility whenever an event it listens to fires,
 * ignoring the event's content.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class StageUpdateListener implements EventListener {
    final MainFragment host;

    StageUpdateListener(MainFragment host) {
        this.host = host;
    }

    @Override
    public void onEvent(Event event) {
        this.host.updateSystemUiVisibility();
    }
}
