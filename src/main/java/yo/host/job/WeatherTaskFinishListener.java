/*
 * Marks the owning callback's CallbackTask as done when a weather load started by
 * WeatherCacheCallback finishes. It does this whether the load succeeded or failed, and logs any
 * error first.
 */
package yo.host.job;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

import yo.lib.model.weather.WeatherLoadTask;

class WeatherTaskFinishListener implements EventListener {
	final WeatherCacheCallback owner;

	WeatherTaskFinishListener(WeatherCacheCallback callback) {
		this.owner = callback;
	}

	@Override
	public void onEvent(Event event) {
		TaskEvent e = (TaskEvent)event;
		WeatherLoadTask task = (WeatherLoadTask)e.getTask();
		AppLog.debug("DownloadGeoLocationInfoJobService.onWeatherTaskFinish(), request=" + task.getRequest());
		if (task.getError() != null) {
			AppLog.debug("error=" + task.getError());
		}

		task.onFinishSignal.remove(this);
		// An error is not passed on, so the geolocation job's composite task completes either way.
		this.owner.task.done();
	}
}
