package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Refreshes the panel on each event it receives.
 */
class RefreshEventListener implements EventListener {
    final ObserverPanel host;

    RefreshEventListener(ObserverPanel host) {
        this.host = host;
    }

    @Override
    public void onEvent(Event e) {
        this.host.update();
    }
}
