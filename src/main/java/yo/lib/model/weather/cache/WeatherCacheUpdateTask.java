/*
 * Decides whether a freshly downloaded weather JSON should replace what the cache holds for the
 * same request, then writes it through WeatherCache.putJson. doStart takes the entity already in
 * the cache. When there is none, it runs WeatherCacheEntityLoadTask and continues in that task's
 * finish listener. onCacheEntityReady compares times and calls done() on each path that does not
 * throw.
 */
package yo.lib.model.weather.cache;

import app.runtime.AppLog;
import app.json.JsonUtil;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import org.json.JSONObject;

import rs.lib.time.TimeUtil;

import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherModel;
import yo.lib.model.weather.WeatherRequest;

/**
 *	Copies the loaded weather json to the weather cache.
 */
public class WeatherCacheUpdateTask extends Task2 {
	private final WeatherRequest myRequest;

	private final JSONObject myJson;

	private Task2.TaskFinishListener onCacheEntityTaskFinish = new TaskFinishListener() {

		@Override
		public void onFinish(TaskEvent e) {
			AppLog.debug("WeatherCacheUpdateTask.onCacheEntityTaskFinish()");
			// The listener is attached only to a WeatherCacheEntityLoadTask in doStart, so the
			// cast holds.
			WeatherCacheEntityLoadTask task = (WeatherCacheEntityLoadTask)e.getTask();
			WeatherCacheEntity entity = task.getEntity();
			onCacheEntityReady(entity);
		}
		
	};
	public WeatherCacheUpdateTask(WeatherRequest request, JSONObject json) {
		AppLog.debug("WeatherCacheUpdateTask(), request...\n" +request);
		myRequest = request;
		myJson = json;
	}
	
	private void onCacheEntityReady(WeatherCacheEntity entity) {
		WeatherModel weather = entity.getWeatherModel();
		long cachedTime = weather != null ? weather.getUpdateTime() : 0L;
		// Reads weather.updateTime.value from the JSON; a value that parses as NaN throws instead
		// of being compared.
		long updateTime = TimeUtil.parseGmt(JsonUtil.getString(JsonUtil.getObject(JsonUtil.getObject(myJson, "weather"), "updateTime"), "value"));
		if (TimeUtil.isNaN(updateTime)) throw new IllegalStateException("updateTime is NaN");
		long downloadTime = TimeUtil.parseGmt(JsonUtil.getString(myJson, "downloadTime"));
		if (TimeUtil.isNaN(downloadTime)) throw new IllegalStateException("downloadTime is NaN");
		JSONObject httpHeaders = JsonUtil.getObject(myJson, "httpHeaders");
		// A missing maxAge header counts as 0 seconds.
		long maxAge = JsonUtil.getLongOrDefault(httpHeaders, "maxAge", 0L);
		AppLog.debug("maxAgeSec=" + maxAge);
		if (TimeUtil.isNaN(maxAge)) throw new IllegalStateException("maxAgeSec is NaN");

		// Equal times also skip: if the cache holds 12:00 and the new JSON also says 12:00,
		// nothing is written. With no cached model, cachedTime is 0, so any positive updateTime
		// passes.
		if(!TimeUtil.isNaN(cachedTime) && updateTime <= cachedTime){
			AppLog.debug("WeatherCacheUpdateTask, update skipped because new weather is older."
					+ " cacheUpdateTime=" + TimeUtil.formatGmt(cachedTime)
					+ ", updateTime=" + TimeUtil.formatGmt(updateTime));
			done();
			return;
		}
		
		// The new JSON is fresh while now is before downloadTime plus maxAge seconds. With maxAge
		// 600 and downloadTime T, canUpdate holds until T + 600,000 ms; with maxAge 0 it holds
		// only if now is before downloadTime.
		boolean canUpdate = TimeUtil.now() < downloadTime + maxAge * 1000;
		
		// Newer data is still dropped when the cached entry is within its update window and the
		// new JSON is past its own max age.
		if(entity.isUpdated() && !canUpdate){
			AppLog.debug("WeatherCacheUpdateTask, update skipped because new weather needs update."
					+ " cacheUpdateTime=" + TimeUtil.formatGmt(cachedTime)
					+ ", updateTime=" + TimeUtil.formatGmt(updateTime));
			done();
			return;
		}
		
		WeatherCache cache = WeatherManager.geti().getCache();
		cache.putJson(myRequest, myJson);
		done();
	}

	@Override
	protected void doStart() {
		AppLog.debug("WeatherCacheUpdateTask.doStart()");
		WeatherCache cache = WeatherManager.geti().getCache();
		WeatherCacheEntity entity = cache.getEntity(myRequest, false);
		if (entity != null) {
			onCacheEntityReady(entity);
			return;
		}
		Task2 task = new WeatherCacheEntityLoadTask(myRequest);
		task.onFinishCallback = onCacheEntityTaskFinish;
		task.start();
	}
	
}
