/*
 * Deferred final step of a location info job. It reports the job as finished, with the reschedule
 * flag chosen in finishJob.
 */
package yo.host.job;

import app.runtime.AppLog;

class LocationJobFinishRunnable implements Runnable {
	final DownloadLocationInfoJobService service;
	final DownloadLocationInfoJobService.JobItem jobItem;
	final boolean needsReschedule;

	LocationJobFinishRunnable(DownloadLocationInfoJobService service, DownloadLocationInfoJobService.JobItem jobItem, boolean needsReschedule) {
		this.service = service;
		this.jobItem = jobItem;
		this.needsReschedule = needsReschedule;
	}

	@Override
	public void run() {
		AppLog.debug("DownloadLocationInfoJobService, Host.onWorkFinished()");
		// This passes the stored parameters and the flag to jobFinished, which releases the job.
		// When the flag is true, the system also queues a retry.
		this.service.jobFinished(this.jobItem.parameters, this.needsReschedule);
	}
}
