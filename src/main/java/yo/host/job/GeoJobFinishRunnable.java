/*
 * Deferred final step of a geolocation job. It tells the system that the job is finished, with the
 * reschedule flag that finishJob decided.
 */
package yo.host.job;

import app.runtime.AppLog;

class GeoJobFinishRunnable implements Runnable {
	final DownloadGeoLocationInfoJobService service;
	final boolean needsReschedule;
	final DownloadGeoLocationInfoJobService.JobItem jobItem;

	GeoJobFinishRunnable(DownloadGeoLocationInfoJobService service, boolean needsReschedule, DownloadGeoLocationInfoJobService.JobItem jobItem) {
		this.service = service;
		this.needsReschedule = needsReschedule;
		this.jobItem = jobItem;
	}

	@Override
	public void run() {
		AppLog.debug("DownloadGeoLocationInfoJobService, Host.onWorkFinished(), needsReschedule=" + this.needsReschedule);
		// The stored JobParameters identify the job to the system. needsReschedule asks it to run
		// the job again later.
		this.service.jobFinished(this.jobItem.parameters, this.needsReschedule);
	}
}
