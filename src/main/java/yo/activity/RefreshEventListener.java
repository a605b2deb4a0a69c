package yo.activity;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Refreshes the panel on the main thread on each event it receives (the location's change comes
 * from the GL thread).
 */
class RefreshEventListener implements EventListener {
    final ObserverPanel host;

    RefreshEventListener(ObserverPanel host) {
        this.host = host;
    }

    @Override
    public void onEvent(Event e) {
        App.getInstance().getHandler().post(new MenuUpdateRunnable(this.host.fragment));
    }
}
