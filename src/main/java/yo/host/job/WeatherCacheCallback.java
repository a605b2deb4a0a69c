/*
 * Completes one weather subtask of a geolocation job after the cached entity lookup. The
 * CallbackTask is marked done right away when the cache is already updated or the same weather is
 * already loading. Otherwise a background WeatherLoadTask is started, and
 * WeatherTaskFinishListener marks the task done when that load ends.
 */
package yo.host.job;

import app.runtime.AppLog;
import app.task.composite.CallbackTask;

import yo.host.AppHost;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCacheEntity;

class WeatherCacheCallback implements WeatherCacheEntity.Callback {
	final DownloadGeoLocationInfoJobService service;
	final String requestId;
	final CallbackTask task;
	final String locationId;

	WeatherCacheCallback(DownloadGeoLocationInfoJobService service, String requestId, CallbackTask task, String locationId) {
		this.service = service;
		this.requestId = requestId;
		this.task = task;
		this.locationId = locationId;
	}

	@Override
	public void run(WeatherCacheEntity cacheEntity) {
		AppLog.debug("DownloadGeoLocationJobService, findUpdatedWeather, callback(), request=" + this.requestId + ", entity: " + (cacheEntity != null ? ("updated=" + cacheEntity.isUpdated() + ", location=" + cacheEntity.getLocationId()) : "null"));
		AppLog.debug("request=" + this.requestId + ", good weather entity not found, instantly update weather");
		// A null entity or one that is not updated falls through to loading.
		if (cacheEntity != null && cacheEntity.isUpdated()) {
			this.task.done();
			return;
		}
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		WeatherRequest request = locationManager.createWeatherRequest(this.locationId, this.requestId);
		request.background = true;
		// clientItem tags the load as coming from the geolocation job.
		request.clientItem = "geoJob";
		// This avoids starting a duplicate load for the same location, request id and provider.
		// The task is then done at once, without waiting for that other load.
		if (WeatherManager.geti().isLoading(this.locationId, this.requestId, request.getProviderId())) {
			this.task.done();
			return;
		}
		WeatherLoadTask weatherTask = new WeatherLoadTask(request);
		weatherTask.setName(weatherTask.getName() + ", from " + DownloadGeoLocationInfoJobService.class.getSimpleName());
		// The listener reaches back through this callback to call done on the task.
		weatherTask.onFinishSignal.add(new WeatherTaskFinishListener(this));
		weatherTask.start();
	}
}
