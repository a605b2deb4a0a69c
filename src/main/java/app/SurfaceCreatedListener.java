/*
 * Relays the screen's surface-created signal to the controller's onSurfaceCreated once.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The GL surface exists: the app gets its GL thread, the UI preload starts and, once the start
 * location is known, the stage is built.
 */
class SurfaceCreatedListener implements EventListener {
    SurfaceCreatedListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Unsubscribes first, so a later surface creation never reaches this listener, even when
        // disposing blocks the call.
        owner.getStageHolder().screen.onSurfaceCreated.removeListener(this);
        if (owner.disposing) return;
        owner.onSurfaceCreated();
    }
}
