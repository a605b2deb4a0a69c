/*
 * Captures a service, a job item and a success flag so that running it later calls the service's
 * jobFinished with the item's parameters and that flag.
 */
package yo.host.job;

/**
 * Finishes the job of the given request.
 */
class JobFinishRunnable implements Runnable {
    final WeatherJobService service;
    final WeatherJobService.JobItem request;
    final boolean success;

    JobFinishRunnable(WeatherJobService service, WeatherJobService.JobItem request, boolean success) {
        this.service = service;
        this.request = request;
        this.success = success;
    }

    @Override
    public void run() {
        service.jobFinished(request.parameters, success);
    }
}
