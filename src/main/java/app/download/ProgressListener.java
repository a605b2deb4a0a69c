/*
 * CachedFileTask subscribes this to its master's progress signal. It copies the master's current
 * and total units onto the caller task, so both report the same progress.
 */
package app.download;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ProgressListener implements EventListener {
    final CachedFileTask owner;

    ProgressListener(CachedFileTask owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Event event) {
        owner.progress(owner.masterTask.getUnits(), owner.masterTask.getTotalUnits());
    }
}
