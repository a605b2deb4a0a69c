/*
 * Listens to the stage's frame signal once, then marks the start-up task done.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The renderer drew the wait screen's first frame: the UI step of the preload is over.
 */
class StageReadyListener implements EventListener {
    StageReadyListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Removed at the first frame, before any check, so later frames never reach this listener.
        owner.getStageHolder().getStage().onFrameSignal.removeListener(this);
        if (owner.disposing || owner.startupTask == null) return;
        owner.startupTask.done();
    }
}
