/*
 * Runs startGeoLocationJob with the stored parameters once the host is ready.
 */
package yo.host.job;

import android.app.job.JobParameters;

class StartGeoLocationJobRunnable implements Runnable {
	final DownloadGeoLocationInfoJobService service;
	final JobParameters parameters;

	StartGeoLocationJobRunnable(DownloadGeoLocationInfoJobService service, JobParameters parameters) {
		this.service = service;
		this.parameters = parameters;
	}

	@Override
	public void run() {
		this.service.startGeoLocationJob(this.parameters);
	}
}
