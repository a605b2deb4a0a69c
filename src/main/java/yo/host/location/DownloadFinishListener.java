/*
 * Handles the finish signal of the foreground downloader's current LocationInfoDownloadTask: it
 * detaches itself and clears the downloader's current task, then routes an error to onTaskError,
 * which schedules a retry, and a success to applyResult. A cancelled task gets neither call.
 */
package yo.host.location;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.lib.model.location.LocationInfoDownloadTask;
import rs.lib.util.GeneralUtils;

class DownloadFinishListener implements EventListener {
    final ForegroundLocationInfoDownloader downloader;

    DownloadFinishListener(ForegroundLocationInfoDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onEvent(Event e) {
        LocationInfoDownloadTask task = this.downloader.currentTask;
        // Cleared before the outcome is handled, so isActive and onConnectivityChanged see no task
        // in flight.
        this.downloader.currentTask = null;
        task.onFinishSignal.removeListener(this);
        if (GoogleGeoLocationMonitor.debug) {
            String msg = "onLocationInfoLoadFinish(), success=" + task.isSuccess() + ", error=" + task.getError() + ", cancelled=" + task.isCancelled();
            AppLog.debug(msg);
            if (task.isCancelled()) {
                AppLog.debug("cancelled stack...\n" + GeneralUtils.currentStackTrace());
            }
        }
        if (!task.isCancelled()) {
            if (task.getError() != null) {
                this.downloader.onTaskError(task);
            } else {
                this.downloader.applyResult(task);
            }
        }
    }
}
