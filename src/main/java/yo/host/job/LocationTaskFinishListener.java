/*
 * Ends a location info job when its download task finishes. A cancelled task is ignored, and any
 * other outcome calls finishJob with a reschedule only on error.
 */
package yo.host.job;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.model.location.LocationInfoDownloadTask;

class LocationTaskFinishListener implements EventListener {
	final DownloadLocationInfoJobService service;
	final int jobId;
	final LocationInfoDownloadTask task;

	LocationTaskFinishListener(DownloadLocationInfoJobService service, int jobId, LocationInfoDownloadTask task) {
		this.service = service;
		this.jobId = jobId;
		this.task = task;
	}

	@Override
	public void onEvent(Event event) {
		AppLog.debug("DownloadLocationInfoJobService.onFinish(), jobId=" + this.jobId + ", request=" + this.task.getRequest());
		if (this.task.getError() != null) {
			AppLog.debug("error=" + this.task.getError());
		}
		// The listener is removed first, so it handles only one finish event.
		this.task.onFinishSignal.remove(this);
		// Cancellation comes from onStopJob, which has already removed the job item, so no finish
		// is reported.
		if (this.task.isCancelled()) {
			return;
		}
		// Example: a network error stored on the task gives true and the job is retried, while no
		// error gives false and the job ends normally.
		boolean needsReschedule = this.task.getError() != null;
		this.service.finishJob(this.jobId, needsReschedule);
	}
}
