/*
 * Runs startLocationJob with the stored parameters once the host is ready.
 */
package yo.host.job;

import android.app.job.JobParameters;

class StartLocationJobRunnable implements Runnable {
	final DownloadLocationInfoJobService service;
	final JobParameters parameters;

	StartLocationJobRunnable(DownloadLocationInfoJobService service, JobParameters parameters) {
		this.service = service;
		this.parameters = parameters;
	}

	@Override
	public void run() {
		this.service.startLocationJob(this.parameters);
	}
}
