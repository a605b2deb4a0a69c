/*
 * Captures a service and job parameters so that running it later calls the service's
 * startWeatherJob with exactly those parameters.
 */
package yo.host.job;

import android.app.job.JobParameters;

/**
 * Starts the weather job for the given parameters.
 */
class JobStartRunnable implements Runnable {
    final WeatherJobService service;
    final JobParameters parameters;

    JobStartRunnable(WeatherJobService service, JobParameters parameters) {
        this.service = service;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        service.startWeatherJob(parameters);
    }
}
