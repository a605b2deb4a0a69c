/*
 * Handles the end of one provider's WeatherLoadTask. It logs the event and removes itself from
 * that task, so it acts once per task. On success it reads the fresh entity from the weather cache
 * for the same request. On failure the entity stays null, so applyCacheEntry shows that row with
 * no temperature and the unsupported icon.
 */
package yo.host.ui.weather;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;

class ProviderLoadResultListener implements EventListener {

	final ProviderListController controller;
	
	ProviderLoadResultListener(ProviderListController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		AppLog.recordCrash("ProviderListController", "onEvent: %s", new Object[] { event });
		TaskEvent e = (TaskEvent) event;
		WeatherLoadTask task = (WeatherLoadTask) e.getTask();
		task.onFinishSignal.removeListener(this);
		WeatherRequest request = task.getRequest();
		WeatherCache cache = WeatherManager.geti().getCache();
		WeatherCacheEntity entity = null;
		if (task.isSuccess()) {
			entity = cache.getEntity(request, false);
		}
		controller.applyCacheEntry(request.getProviderId(), entity);
	}
}
