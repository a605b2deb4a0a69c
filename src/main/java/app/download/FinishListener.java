/*
 * CachedFileTask subscribes this to its master task's finish signal, and it mirrors the master's
 * outcome. A cancelled master cancels the caller task, an error fails it with the same
 * LoaderError, and any other outcome completes it. Cancellation is checked first, so a cancelled
 * master that also has an error is treated as cancelled.
 */
package app.download;

import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FinishListener implements EventListener {
    final CachedFileTask owner;

    FinishListener(CachedFileTask owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Event event) {
        if (owner.masterTask.isCancelled()) {
            owner.cancel();
            return;
        }

        LoaderError error = owner.masterTask.getError();
        if (error != null) {
            owner.errorFinish(error);
            return;
        }

        owner.done();
    }
}
