/*
 * Chooses a weather job's next step from the result of a cache lookup. It keeps the job parameters
 * and the request details so that, when the cache answers, it can either finish the job or pass
 * them unchanged to the service's weather load.
 */
package yo.host.job;

import android.app.job.JobParameters;

import yo.lib.model.weather.cache.WeatherCacheEntity;

/**
 * Callback for weather cache entity get operation.
 */
class WeatherJobCacheCallback implements WeatherCacheEntity.Callback {
    final WeatherJobService service;
    final JobParameters parameters;
    final String locationId;
    final String requestId;
    final String clientItem;

    WeatherJobCacheCallback(WeatherJobService service, JobParameters parameters, String locationId, String requestId, String clientItem) {
        this.service = service;
        this.parameters = parameters;
        this.locationId = locationId;
        this.requestId = requestId;
        this.clientItem = clientItem;
    }

    /**
     * A null entity counts as not updated and leads to a network load.
     */
    @Override
    public void run(WeatherCacheEntity entity) {
        // An updated cache entry ends the job with no reschedule, and no network load is made.
        if (entity != null && entity.isUpdated()) {
            // Cache is actual, no need to update - finish job
            service.jobFinished(parameters, false);
        } else {
            // Cache is missing or not updated, perform weather update
            service.loadWeather(parameters, locationId, requestId, clientItem);
        }
    }
}
