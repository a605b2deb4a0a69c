/*
 * Hides the host fragment's splash whenever an event it is registered for fires, ignoring the
 * event's content.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LandscapeRefreshListener implements EventListener {
    final MainFragment host;

    LandscapeRefreshListener(MainFragment host) {
        this.host = host;
    }

    @Override
    public void onEvent(Event event) {
        this.host.hideSplash();
    }
}
