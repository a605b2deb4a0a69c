/*
 * Receives the finish event of one weather load task and passes the result to the dialog: the
 * task's provider id, plus the cached weather entity, or null when the task did not succeed.
 */
package yo.host.ui.weather;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;

class WeatherLoadListener implements EventListener {
	final CurrentProviderDialog dialog;

	WeatherLoadListener(CurrentProviderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onEvent(Event event) {
		WeatherLoadTask task = (WeatherLoadTask)((TaskEvent)event).getTask();

		// The listener unsubscribes itself first, so it runs at most once per task.
		task.onFinishSignal.removeListener(this);

		WeatherRequest request = task.getRequest();

		WeatherCache weatherCache = WeatherManager.geti().getCache();
		WeatherCacheEntity entity = task.isSuccess() ? weatherCache.getEntity(request, false) : null;

		dialog.applyCacheEntry(request.getProviderId(), entity);
	}
}
