/*
 * Reacts to stage events by asking the host to fade out after a delay, unless the host is paused.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class StageEventListener implements EventListener {
    final MainAppController host;

    StageEventListener(MainAppController mainAppController) {
        host = mainAppController;
    }

    @Override
    public void onEvent(Event event) {
        if (host.paused) {
            return;
        }
        host.fadeOutAfterDelay();
    }
}
