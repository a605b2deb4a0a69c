/*
 * Added once to each purge task's finish signal when the task starts. It logs the end of the purge
 * and clears the manager's purgeTask, so schedulePurge no longer sees a waiting purge.
 */
package app.download;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class PurgeFinishListener implements EventListener {
    final FilePurgeManager manager;

    PurgeFinishListener(FilePurgeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(Event event) {
        AppLog.debug("FilePurgeManager, purge finished");
        manager.purgeTask = null;
    }
}
