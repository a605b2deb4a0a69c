/*
 * Reacts to a timeout event of the file task group. It records the group's description for crash
 * reports and raises a "File tasks timeout" exception, which is thrown in beta builds and logged
 * as a non-fatal report otherwise.
 */
package app.download;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TimeoutListener implements EventListener {
    final FilePurgeManager manager;

    TimeoutListener(FilePurgeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(Event event) {
        com.crashlytics.android.Crashlytics.setString("tasks", manager.taskGroup.toString());
        IllegalStateException e = new IllegalStateException("File tasks timeout");
        if (AppLog.beta) throw e; else com.crashlytics.android.Crashlytics.logException(e);
    }
}
