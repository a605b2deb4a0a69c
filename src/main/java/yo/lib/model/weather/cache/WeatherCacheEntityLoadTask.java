/*
 * Finds the cached row for one weather request on a worker thread and hands it to the shared
 * weather cache, creating an empty keyed entity when the database has none. doStart launches a
 * ResultTask. Its doRun performs the database lookup, and its doFinish registers the entity and
 * finishes this task.
 */
package yo.lib.model.weather.cache;

import android.support.annotation.WorkerThread;

import app.task.composite.ResultTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;

public class WeatherCacheEntityLoadTask extends Task2 {
	
	private final WeatherRequest myRequest;


	private WeatherCacheEntity myEntity;

	public WeatherCacheEntityLoadTask(WeatherRequest request) {
		myRequest = request;
	}

	@WorkerThread
	private void loadEntity() {
		long startTime = System.currentTimeMillis();
		String providerId = myRequest.resolveServerProviderId();
		// A missing provider is stored as the empty string, so the query must use "" to match the
		// key.
		if (providerId == null) {
			providerId = "";
		}
		WeatherCacheEntity entity = WeatherDatabaseHolder.geti().getEntity(myRequest.getLocationId(), myRequest.getRequestId(), providerId);
		myEntity = entity;
		log("loadEntity: node found %b finished in %d ms", entity != null, System.currentTimeMillis() - startTime);
	}

	private void onEntityTaskFinish() {
		// A cancelled task neither touches the cache nor calls done().
		if (myIsCancelled) return;
		if (myEntity == null) {
			myEntity = new WeatherCacheEntity(myRequest.getLocationId(), myRequest.getRequestId(), myRequest.resolveServerProviderId());
		}
		WeatherCache cache = WeatherManager.geti().getCache();
		cache.putEntity(myEntity);
		done();
		// getEntity() returns null once this line has run.
		myEntity = null;
	}

	@Override
	protected void doStart() {
		Task2 task = new ResultTask() {
			@Override
			protected void doFinish(TaskEvent e) {
				onEntityTaskFinish();
			}

			@Override
			protected void doRun() {
				loadEntity();
			}
		};
		task.setName("WeatherLoadTask.doStart(), entityLoadTask, myRequest...\n" + myRequest);
		task.start();
	}

	public WeatherCacheEntity getEntity() {
		return myEntity;
	}

}
