/*
 * Bridges a timer event to the GL thread: on the event it posts a new FadeOutTask there instead of
 * fading on the event's own thread.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The fade timer ran out: the wait screen goes.
 */
class FadeTimerListener implements EventListener {
    FadeTimerListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        if (owner.disposing) return;
        owner.glThread.post(new FadeOutTask(owner));
    }
}
