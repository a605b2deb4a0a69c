/*
 * In-memory cache of weather entities keyed by location, request and provider, and written to a
 * database in background tasks. Downloads arrive through afterWeatherDownload, which sends errors
 * to onWeatherDownloadError and good responses to putJson; both update the entity, mark it
 * save-pending, call invalidate and dispatch onWeatherChange. When the Property base runs
 * doValidate, save purges expired entries and starts a SaveTask for the save-pending entities; a
 * save asked for while one runs is deferred until onSaveTaskFinish restarts it. Most methods that
 * read or change the map throw when called off the main thread.
 */
package yo.lib.model.weather.cache;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import app.json.JsonUtil;
import app.runtime.AppLog;
import app.runtime.App;
import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import j.a.property.Property;
import app.task.composite.ResultTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.StationInfo;
import yo.lib.model.weather.WeatherDownloadTask;
import yo.lib.model.weather.WeatherModel;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.ForecastWeatherModel;

public class WeatherCache extends Property<Map<String, WeatherCacheEntity>> {
	private static final String LOG_TAG = "WeatherCache";
	/**
	 * purge drops entries whose last successful download is older than this, which is one day;
	 * forecasts get three times as long.
	 */
	private static long CURRENT_WEATHER_EXPIRATION_MS = 24 * 3600 * 1000;
	private static long FORECAST_WEATHER_EXPIRATION_MS = CURRENT_WEATHER_EXPIRATION_MS * 3;
	/**
	 * Upper bound for the server's maxAge header: 86400 seconds is one day, and larger values are
	 * clamped to it.
	 */
	private static final int MAX_AGE_LIMIT_SEC = 86400;
	public Signal onWeatherChange = new Signal();
	/**
	 * purge logs and does nothing while this is null.
	 */
	public UsedLocationIdsProvider usedLocationIdsProvider;
	private String path = null;
	/**
	 * Set when save is called during a running save, so that onSaveTaskFinish starts one more
	 * pass.
	 */
	private boolean myIsSavePending;
	/**
	 * The save task in flight; while it is non-null, save won't start a second one.
	 */
	private Task2 myRunningSaveTask;
	public Signal onSaveTaskLaunch = new Signal();

	public WeatherCache () {
		super(new ConcurrentHashMap());
	}
	

	/**
	 * Looks up the normalized location, request id and resolved provider. On a miss with create
	 * set, it inserts an empty entity; without create it returns null. A new entity here is
	 * neither marked save-pending nor announced.
	 */
	public WeatherCacheEntity getEntity (WeatherRequest request, boolean create) {
		String providerId = request.resolveServerProviderId();
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		String key = createCacheKey(LocationUtil.normalizeId(request.getLocationId()), request.getRequestId(), providerId);
		Map<String, WeatherCacheEntity> entities = getData();
		if (entities.containsKey(key)) {
			return entities.get(key);
		}
		WeatherCacheEntity result = entities.get(key);
		if (result == null && create) {
			result = new WeatherCacheEntity(LocationUtil.normalizeId(request.getLocationId()), request.getRequestId(), providerId);
			entities.put(key, result);
		}
		return result;
	}

	/**
	 * Stores the entity under a key built from its own fields, replacing any earlier one, and
	 * announces it; unlike put, it doesn't mark it save-pending or invalidate.
	 */
	@MainThread
	public void putEntity (@NonNull WeatherCacheEntity entity) {
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		String key = createCacheKey(LocationUtil.normalizeId(entity.getLocationId()), entity.getRequestId(), entity.getProviderId());
		Map<String, WeatherCacheEntity> entities = getData();
		entities.put(key, entity);

		WeatherChangeEvent e = new WeatherChangeEvent(entity.getLocationId(), entity.getRequestId(), entity.getProviderId());
		onWeatherChange.dispatch(e);
	}

	/**
	 * Sets the model on the existing or a new entity. validate marks it for saving and triggers
	 * validation, and notify dispatches a change event; putJson turns both off and does these
	 * steps itself once times are filled in.
	 */
	@MainThread
	public WeatherCacheEntity put (WeatherRequest request, WeatherModel weatherModel, boolean validate, boolean notify) {
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		String providerId = request.resolveServerProviderId();
		String locationId = LocationUtil.normalizeId(request.getLocationId());
		String key = createCacheKey(LocationUtil.normalizeId(locationId), request.getRequestId(), providerId);
		Map<String, WeatherCacheEntity> entities = getData();
		WeatherCacheEntity entity = entities.get(key);
		if (entity == null) {
			entity = new WeatherCacheEntity(locationId, request.getRequestId(), providerId);
		}
		entity.setWeatherModel(weatherModel);
		entities.put(key, entity);

		if (validate) {
			entity.setSavePending(true);
			invalidate();
		}
		if (notify) {
			WeatherChangeEvent e = new WeatherChangeEvent(locationId, request.getRequestId(), providerId);
			onWeatherChange.dispatch(e);
		}
		return entity;
	}


	/**
	 * Answers from memory with a synchronous callback when the entity exists; otherwise a load
	 * task runs and the callback gets whatever entity the task holds when it finishes. getEntity
	 * ties this to the main thread.
	 */
	public void asyncRequestEntity (final WeatherRequest request, final WeatherCacheEntity.Callback callback) {
		if (request == null) {
			throw new IllegalStateException("request is null");
		}
		WeatherCacheEntity cached = getEntity(request, false);
		if (cached != null) {
			if (callback != null) callback.run(cached);
			return;
		}
		final WeatherCacheEntityLoadTask cacheLoadTask = new WeatherCacheEntityLoadTask(request);
		cacheLoadTask.onFinishCallback = new Task2.TaskFinishListener() {

			@Override
			public void onFinish (TaskEvent e) {
				WeatherCacheEntity entity = cacheLoadTask.getEntity();
				if (callback != null) {
					callback.run(entity);
				}
			}
		};
		cacheLoadTask.start();
	}
	
	/**
	 * Turns a server response into a cached entity: the provider id comes from
	 * weather.provider.id, station info is read only for current requests, the location's server
	 * info is updated, and a current or forecast model is built. A missing provider id or an
	 * unknown request type throws; missing httpHeaders logs and returns before anything is cached,
	 * after the location info was already updated.
	 */
	public void putJson (WeatherRequest request, JSONObject json) {
		String requestId = request.getRequestId();
		String locationId = request.getLocationId();
		long gmt = TimeUtil.now();
		JSONObject weatherObject = JsonUtil.getObject(json, "weather");
		JSONObject providerObject = JsonUtil.getObject(weatherObject, "provider");
		String serverProviderId = JsonUtil.getString(providerObject, "id");
		StationInfo stationInfo = null;
		if (GeneralUtils.equalsNullSafe(requestId, "current")) {
			JSONObject stationObject = JsonUtil.getObject(weatherObject, "station");
			stationInfo = StationInfo.fromJson(stationObject);
		}
		if (serverProviderId == null) {
			Crashlytics.setString("request", request.toString());
			throw new IllegalStateException("serverProviderId is null");
		}
		updateServerLocationInfo(request, serverProviderId, stationInfo);

		WeatherModel weatherModel;
		if ("current".equals(requestId)) {
			weatherModel = new CurrentWeatherModel();
			weatherModel.readJson(weatherObject);
		}
		else if ("forecast".equals(requestId)) {
			ForecastWeatherModel forecastModel = new ForecastWeatherModel();
			weatherModel = forecastModel;
			weatherModel.readJson(weatherObject);
			long forecastUpdateTime = forecastModel.getUpdateTime();
			// A forecast whose own update time is more than 48 hours before now is only reported
			// and is still cached.
			long paranoiaLimitMs = 48 * 3600 * 1000;	
			if (TimeUtil.now() - forecastUpdateTime > paranoiaLimitMs) {
				AppLog.analyticsAssert("ForecastWeatherModel update time is older than 2 days" +
					", updateTime=" + forecastUpdateTime + ", gmt=" + gmt);
			}
		}
		else {
			throw new IllegalArgumentException("Unknown request type " + requestId);
		}
		JSONObject httpHeaders = JsonUtil.getObject(json, "httpHeaders");
		if (httpHeaders == null) {
			AppLog.error("WeatherCache.this.fillResponse(), httpHeaders missing");
			return;
		}
		// Stays -1, and is stored as the expire age, if getInt throws; e.g. a maxAge of 172800 is
		// clamped to 86400.
		int maxAgeSec = -1;
		try {
			maxAgeSec = JsonUtil.getInt(httpHeaders, "maxAge");
		} catch (NumberFormatException e) {
			AppLog.error("WeatherCacheNodeAccess.getHttpCacheAgeSec(), maxAge missing");
		}
		if (maxAgeSec > MAX_AGE_LIMIT_SEC) {
			AppLog.logAnalyticsAssert("WeatherCache, maxAgeSec is too large", "maxAgeSec=" + maxAgeSec);
			maxAgeSec = MAX_AGE_LIMIT_SEC;
		}
		if (AppLog.debugEnabled) {
			AppLog.debug("WeatherCache.update(), before entity.setDownloadTime()" +
				", locationId=" + locationId +
				", requestId=" + requestId +
				", providerId=" + serverProviderId +
				", gmt=" + gmt +
				", gmt.toString()=" + EntityTypeConverter.downloadTimeToString(gmt)
				);
		}
		// validate and notify are off, so the entity is fully filled in before it is marked for
		// saving and the single change event fires; a success also clears any earlier error.
		WeatherCacheEntity entity = put(request, weatherModel, false, false);
		entity.setError(null);
		entity.setSuccessfulDownloadTime(gmt);
		entity.setExpireAgeSec(maxAgeSec);
		entity.setDownloadTime(gmt);
		entity.setStationId(request.getStationId());
		entity.setSavePending(true);
		invalidate();

		WeatherChangeEvent e = new WeatherChangeEvent(locationId, requestId, serverProviderId);
		onWeatherChange.dispatch(e);
	}


	public void afterWeatherDownload (WeatherDownloadTask task) {
		// A cancelled task returns before the thread check, so it never throws, even off the main
		// thread.
		if (task.isCancelled()) {
			return;
		}
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		WeatherRequest request = task.getRequest();
		String locationId = request.getLocationId();
		String requestId = request.getRequestId();
		String providerId = request.getProviderId();
		JSONObject json = task.getJson();
		if (AppLog.debugEnabled) {
			AppLog.debug("WeatherCache.update(), locationId=" + locationId + ", requestId=" + requestId + ", providerId=" + providerId);
		}
		LoaderError error = task.getError();
		if (error != null) {
			onWeatherDownloadError(task);
			return;
		}
		// No error but no JSON: strict mode throws, and otherwise it is only reported and nothing
		// is cached.
		if (json == null) {
			String message = "url=" + task.getUrl() + ", error=" + error + ", task.cancelled=" + task.isCancelled();
			if (AppLog.strictMode) {
				throw new RuntimeException("WeatherCache.update(), response is null" + "\n" + message);
			}
			AppLog.logAnalyticsAssert("WeatherCache.update(), response is null", message);
			return;
		}

		// A response without a weather object is reported with its raw data and URL and then
		// ignored, so putJson never sees it.
		JSONObject weather = JsonUtil.getObject(json, "weather");
		if (weather == null) {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("weather is null, response...\n");
			messageBuilder.append(json != null ? json.toString() : "null");
			messageBuilder.append(", response.data...\n");
			messageBuilder.append(task.debugGetData());
			messageBuilder.append("\nurl=").append(task.getUrl());
			String message = messageBuilder.toString();
				
			IllegalStateException e = new IllegalStateException(message);
			Crashlytics.logException(e);
			return;
		}

		putJson(request, json);
	}


	/**
	 * A failed download creates the entity if needed and records the error and the attempt time.
	 * It keeps the earlier model and successful download time, so purge still ages the entry by
	 * its last success.
	 */
	private void onWeatherDownloadError (WeatherDownloadTask task) {
		WeatherRequest request = task.getRequest();
		LoaderError error = task.getError();
		long gmt = TimeUtil.now();

		WeatherCacheEntity entity = getEntity(request, true);
		entity.setError(error);
		entity.setDownloadTime(gmt);
		entity.setStationId(request.getStationId());
		entity.setSavePending(true);
		invalidate();

		WeatherChangeEvent e = new WeatherChangeEvent(request.getLocationId(), request.getRequestId(), request.getProviderId());
		onWeatherChange.dispatch(e);
	}

	/**
	 * Removes entities from memory, then from the database. An entity without a model is kept; one
	 * with no successful download time, or older than one day (three days when the request id
	 * starts with forecast), is dropped. Example: a forecast downloaded 50 hours ago is
	 * 180,000,000 ms old, under the 259,200,000 ms limit, and stays.
	 */
	private void purge () {
		long now = TimeUtil.now();
		if (this.usedLocationIdsProvider == null) {
			AppLog.error("WeatherCache.purge() skipp, usedLocationIdsProvider missing");
			return;
		}
		Map<String, WeatherCacheEntity> entities = getData();
		final List<WeatherCacheEntity> toRemove = new ArrayList<WeatherCacheEntity>();
		Iterator<String> i = entities.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			WeatherCacheEntity e = entities.get(key);
			String locationId = e.getLocationId();
			LocationInfo locationInfo = LocationInfoCollection.geti().get(locationId);
			WeatherModel weatherModel = e.getWeatherModel();
			if (weatherModel == null) {
				continue;
			}
			String requestId = e.getRequestId();
			
			long expirationLimit = CURRENT_WEATHER_EXPIRATION_MS;
			if (requestId.indexOf("forecast") == 0) {
				expirationLimit = FORECAST_WEATHER_EXPIRATION_MS;
			}

			long successfullDownloadTime = e.getSuccessfulDownloadTimeAsDate();
			if (successfullDownloadTime == 0) {
				log("purge: successfullDownloadTime null so removing " + e);
				i.remove();
				entities.remove(key);
				toRemove.add(e);
				continue;
			}
			long age = now - successfullDownloadTime;
			if (age > expirationLimit) {
				log("purge: Weather request removed because it is expired " + e);
				i.remove();
				entities.remove(key);
				toRemove.add(e);
			}
		}

		log("purge: %d entities left in memory", entities.size());
		if (toRemove.isEmpty()) {
			return;
		}
		
		// The database delete runs in a background task on the collected entities, after the map
		// has already changed.
		ResultTask task = new ResultTask(){

			@Override
			protected void doRun () {
				log("performDelete: records to remove %d", toRemove.size());
				WeatherCacheEntity[] array = new WeatherCacheEntity[toRemove.size()];
				toRemove.toArray(array);
				WeatherDatabaseHolder.geti().deleteAll(array);
			}
		};
		task.start();
	}

	/**
	 * Only one SaveTask runs at a time: a call during a save sets the pending flag and returns,
	 * and the finish listener starts the follow-up. purge runs first, so expired entries are
	 * deleted rather than saved.
	 */
	@MainThread
	private void save () {
		AppLog.info(LOG_TAG, "WeatherCache.save()");
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		if (myRunningSaveTask != null) {
			log("save: Attemt to save while saving");
			myIsSavePending = true;
			return;
		}
		purge();
		myRunningSaveTask = new SaveTask(getEntitiesForSaving());
		myRunningSaveTask.setName("myRunningSaveTask");
		myRunningSaveTask.onFinishSignal.add(onSaveTaskFinish);
		try {
			myRunningSaveTask.start();
		}
		catch (OutOfMemoryError e) {
			// SKIP
		}
	}
	
	/**
	 * Detaches itself from the finished task. If saves were asked for meanwhile, it starts one
	 * more SaveTask with whatever became save-pending since; otherwise it clears the running task
	 * so the next save can start.
	 */
	private EventListener onSaveTaskFinish = new EventListener(){

		@Override
        @MainThread
		public void onEvent (Event e) {
			myRunningSaveTask.onFinishSignal.removeListener(onSaveTaskFinish);
			if (myIsSavePending) {
				myIsSavePending = false;
				log("restarting save task ...");
				myRunningSaveTask = new SaveTask(getEntitiesForSaving());
				myRunningSaveTask.setName("myRunningSaveTask");
				myRunningSaveTask.onFinishSignal.add(onSaveTaskFinish);
				try {
					myRunningSaveTask.start();
				}
				catch (OutOfMemoryError oom) {
					AppLog.analyticsAssert("WeatherCache, myRunningSaveTask.start(), OutOfMemory");
				}
				return;
			}
			myRunningSaveTask = null;
		}
	};

	/**
	 * Flags are cleared as entities are collected, so a change made while the task runs sets the
	 * flag again and is caught by the next pass. Example: 5 entities with 2 pending logs total=5,
	 * updated=2.
	 */
	private List<WeatherCacheEntity> getEntitiesForSaving () {
		Map<String, WeatherCacheEntity> entities = getData();
		List<WeatherCacheEntity> result = new ArrayList(entities.size());
		for (String key : entities.keySet()) {
			WeatherCacheEntity e = entities.get(key);
			if (!e.isSavePending()) continue;
			result.add(entities.get(key));
			e.setSavePending(false);
		}
		
		log("getUpdatedEntities: total=%d, updated=%d", entities.size(), result.size());
		return result;
	}
	
	/**
	 * Writes its snapshot list to the database in doRun; doStart first dispatches a start event on
	 * onSaveTaskLaunch with this task as target.
	 */
	private class SaveTask extends ResultTask {

		private final List<WeatherCacheEntity> myEntities;

		public SaveTask (List<WeatherCacheEntity> result) {
			myEntities = result;
		}
		
		@Override
		protected void doRun () {
			log("performSave" );
			log("performSave: entities %d", myEntities.size());
			WeatherCacheEntity[] array = new WeatherCacheEntity[myEntities.size()];
			myEntities.toArray(array);
			WeatherDatabaseHolder.geti().insertAll(array);
		}
		
		@Override
		protected void doStart () {
			TaskEvent startEvent = new TaskEvent("start");
			startEvent.setTarget(this);
			onSaveTaskLaunch.dispatch(startEvent);
			super.doStart();
		}
	}

	/**
	 * Formats through AppLog only when logging is enabled.
	 */
	private void log (String pattern, Object... args) {
		if (AppLog.logEnabled) {
			AppLog.infoFormat("WeatherCache", pattern, args);
		}
	}

	
	@Override
	@MainThread
	protected void doValidate() {
		// Each validation ends in a save pass.
		super.doValidate();
		save();
	}


	/**
	 * Names the cache entry that changed; the constructor sets all three fields.
	 */
	public static class WeatherChangeEvent extends Event {
		public String locationId;
		public String requestId;
		public String providerId;

		public WeatherChangeEvent (String locationId, String requestId, String provideId) {
			super("change");
			this.locationId = locationId;
			this.requestId = requestId;
			this.providerId = provideId;
		}
	}
	
	/**
	 * Joins location and request ids with underscores and appends the provider only when present,
	 * e.g. a, forecast and x give a_forecast_x, and without a provider a_forecast.
	 */
	@NonNull
	private String createCacheKey (String locationId, String requestId, String providerId) {
		String result = locationId + "_" + requestId;
		if (providerId != null) {
			result += "_" + providerId;
		}
		return result;
	}


	/**
	 * Stores the server-chosen provider only when the request named none, and the station only for
	 * current requests without an explicit station. If that leaves the server info invalid, it is
	 * applied, and the location is applied with its server delta flagged. A missing location is
	 * reported and nothing changes.
	 */
	private void updateServerLocationInfo (WeatherRequest request, String serverProviderId, StationInfo stationInfo) {
		String locationId = request.getLocationId();
		String requestId = request.getRequestId();
		LocationInfo locationInfo = LocationInfoCollection.geti().get(locationId);
		if (locationInfo == null) {
			AppLog.analyticsAssert("WeatherManager.updateLocationInfo(), info missing, id=" + locationId);
			return;
		}
		
		ServerLocationInfo serverInfo = locationInfo.getServerInfo();
		if (GeneralUtils.equalsNullSafe("current", requestId)) {
			if (request.getProviderId() == null) {
				serverInfo.setCurrentProviderId(serverProviderId);
			}
			if (request.getStationId() == null) {
				serverInfo.setStationInfo(stationInfo);
			}
		}
		else if (GeneralUtils.equalsNullSafe("forecast", requestId)) {
			if (request.getProviderId() == null) {
				serverInfo.setForecastProviderId(serverProviderId);
			}
		}

		if (serverInfo.isInvalid()) {
			if (AppLog.debugEnabled) {
				AppLog.debug("WeatherCache.updateServerLocationInfo(), before serverInfo.apply()" 
						+ ", locationId=" + locationId
						);	
			}
			serverInfo.apply();
			locationInfo.requestDelta().server = true;
			locationInfo.apply();
		}
	}

	/**
	 * purge does nothing until an instance of this is assigned to the cache.
	 */
	public static abstract class UsedLocationIdsProvider {

		public abstract Set<String> provideUsedLocationIds ();
		
	}

}
