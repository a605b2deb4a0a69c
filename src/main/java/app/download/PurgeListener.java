/*
 * A one-shot listener on the manager's task group finish signal. When it fires, it starts
 * whichever purge task the manager holds at that moment.
 */
package app.download;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class PurgeListener implements EventListener {
    final FilePurgeManager manager;

    PurgeListener(FilePurgeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(Event event) {
        manager.purge();
    }
}
