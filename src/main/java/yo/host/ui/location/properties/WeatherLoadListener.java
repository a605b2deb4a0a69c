/*
 * Handles each finished weather download for StationListActivity: it rebuilds the
 * "providerId_stationId" key from the task's request, ignores tasks no longer in
 * pendingWeatherTasks, removes the entry and passes the response's "weather" object, which may be
 * null, to onWeatherLoaded.
 */
package yo.host.ui.location.properties;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.json.JsonUtil;
import app.task.composite.TaskEvent;

import org.json.JSONObject;

import yo.lib.model.weather.WeatherDownloadTask;
import yo.lib.model.weather.WeatherRequest;

/**
 * Weather loaded handler.
 */
class WeatherLoadListener implements EventListener {
	final private StationListActivity activity;

	WeatherLoadListener(StationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(Event e) {
		TaskEvent event = (TaskEvent)e;
		WeatherDownloadTask task = (WeatherDownloadTask)event.getTask();
		WeatherRequest request = task.getRequest();
		String key = request.getProviderId() + "_" + request.getStationId();
		// Tasks dropped by releaseResources are no longer in the map and stop here.
		if (!activity.pendingWeatherTasks.containsKey(key)) {
			return;
		}
		activity.pendingWeatherTasks.remove(key);
		JSONObject json = JsonUtil.getObject(task.getJson(), "weather");
		activity.onWeatherLoaded(request.getProviderId(), request.getStationId(), json);
	}
}
