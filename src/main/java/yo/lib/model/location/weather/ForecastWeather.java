/*
 * Holds the hourly forecast for one location and keeps it in step with the shared weather cache.
 * Cache writes, provider switches, location changes, setProviderId and setDebugJson all lead to
 * update(), which asks the location manager for an entity on the main thread. A clone of that
 * entity is then read on the location's thread: the previous state is cleared, the points are
 * read, an hour-to-point grid is built and the expiry timer is re-armed before onChange fires.
 * Lookups by GMT time go through that grid.
 */
package yo.lib.model.location.weather;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.task.composite.NewTaskEvent;
import app.task.composite.TaskEvent;
import app.runtime.task.ThreadSwitchTask;
import app.thread.ThreadController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rs.lib.time.TimeRange;
import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.model.ForecastWeatherModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherLink;
import yo.lib.model.yodata.YoNumber;

public final class ForecastWeather {
	/**
	 * The forecast counts as expired this many seconds after its update time, which is 14 hours.
	 */
	private static final long EXPIRATION_AGE_SEC = 14*3600;
	private static final String LOG_TAG = "ForecastWeather";
	public Signal onChange;
	public Signal onNewTask;
	public LoaderError error;
	/**
	 * List of forecast points
	 */
	public List<WeatherPoint> forecastPoints;
	/**
	 * Custom provider set through setProviderId and passed to createWeatherRequest; null until one
	 * is set.
	 */
	private String myProviderId;

	/**
	 * Runs from the start of the first point to the end of the last. It stays null unless both
	 * bounds are non-zero, and index lookups then return -1.
	 */
	private TimeRange myTimeRange;
	private String myLastResponseProviderId;
	private WeatherLink myWeatherLink;
	private String myUserPageUrl;
	private long myUpdateTime;
	/**
	 * Internal json that is set with {@link #setDebugJson(JSONObject)} method.
	 * If this property is not null, it is used instead of the cached weather entity.
	 */
	public JSONObject myDebugJson;
	/**
	 * Reset to zero whenever a new cache entity is applied.
	 */
	public int myForecastPointCacheTail = 0;
	/**
	 * List of forecast points
	 */
	public ArrayList<WeatherPoint> myForecastPointCache;
	private long myFinishTime;

	private Object myData = null;
	/**
	 * Each array element matches one hour in forecast. Every array element contains index in forecast points for corresponding time.
	 * Array length corresponds to duration in hours.
	 */
	private List<Long> myHourGrid;
	private Location myLocation;
	private boolean myIsAutoUpdate = false;
	private WeatherUpdater myAutoUpdater;
	/**
	 * One-shot timer armed by updateExpired; when it fires, tickExpired sets the expired flag.
	 */
	private Timer myExpirationTimer;
	private boolean myIsExpired = false;
	private ThreadController myThreadController;
	/**
	 * Scratch number reused by findTemperatureForGmt.
	 */
	private YoNumber myTempYoNumber = new YoNumber();

	private boolean myIsDisposed;

	public EventListener onLocationInfoReady = new EventListener() {
		@Override
		public void onEvent(Event e) {

		}
	};

	/**
	 * Sees every load task the weather manager starts. On the location thread it keeps only tasks
	 * for this location's resolved id with request id "forecast", and re-announces them through
	 * onNewTask wrapped in a ThreadSwitchTask.
	 */
	private EventListener onLoadTaskLaunch = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (myIsDisposed) return;
			WeatherLoadTask task = (WeatherLoadTask)((TaskEvent)e).getTask();
			WeatherRequest request = task.getRequest();
			final String resolvedId = request.getLocationId();
			final String requestId  = request.getRequestId();
			final WeatherLoadTask forecastTask = task;
			myThreadController.execute(new Runnable() {
				@Override
				public void run() {
					ThreadSwitchTask task = new ThreadSwitchTask(forecastTask, "ForecastWeather, onLocationLaunch(), ThreadSwitchTask");
					if (getResolvedId() == null) return;
					boolean accept = GeneralUtils.equalsNullSafe(resolvedId, getResolvedId()) && requestId.equals("forecast");
					if (!accept) return;
					NewTaskEvent newTaskEvent = new NewTaskEvent(task);
					onNewTask.dispatch(newTaskEvent);
				}
			});
		}
	};

	/**
	 * Any cache write for this location's forecast triggers a full re-read. Events without a
	 * location or request id are dropped before the thread switch.
	 */
	private EventListener onWeatherChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			WeatherCache.WeatherChangeEvent e = (WeatherCache.WeatherChangeEvent) event;
			final String locationId = e.locationId;
			final String requestId = e.requestId;
			if (locationId == null || requestId == null) return;
			myThreadController.execute(new Runnable() {
				@Override
				public void run() {
					String resolvedId = getResolvedId();
					boolean accept = locationId.equals(resolvedId) && requestId.equals("forecast");
					if (!accept) return;
					update();
				}
			});
		}
	};

	/**
	 * Rebuilds the auto-updater's request and re-reads the cache. It then queues a non-forced
	 * reload on the main thread and signals change at once, before any new data arrives.
	 */
	private EventListener onGlobalProviderChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myThreadController.execute(new Runnable() {
				@Override
				public void run() {
					// Locations without an id cannot build a request, so a provider change does
					// nothing for them, nor does one queued before the forecast was disposed.
					if (myIsDisposed || myLocation.getId() == null) {
						return;
					}
					myAutoUpdater.setRequest(createRequest());
					update();
					// load data for the new provider
					App.getInstance().mainThreadController.execute(new Runnable() {
						@Override
						public void run() {
							reload(false);
						}
					});
					ValueEvent e = new ValueEvent("change", new Object());
					onChange.dispatch(e);
				}
			});
		}
	};

	private EventListener tickExpired = new EventListener() {

		@Override
		public void onEvent(Event e) {
			setExpired(true);
		}
	};

	/**
	 * Subscribes to signals of the weather manager and its cache, so dispose is needed to detach
	 * these listeners. The expiry timer starts idle and is armed only by updateExpired.
	 */
	public ForecastWeather(Location location) {
		myLocation = location;
		myThreadController = location.getThreadController();
		forecastPoints = new ArrayList<WeatherPoint>();
		myForecastPointCache = new ArrayList<WeatherPoint>();
		myAutoUpdater = new WeatherUpdater(location);
		myAutoUpdater.name = "forecast/" + myLocation.name;
		myWeatherLink = new WeatherLink();
		
		WeatherManager.geti().onNewTask.add(onLoadTaskLaunch);
		WeatherManager.geti().getCache().onWeatherChange.add(onWeatherChange);
		WeatherManager.geti().onProviderChange.add(onGlobalProviderChange);
		myExpirationTimer = new Timer(1000, 1);
		myExpirationTimer.dispatcher.add(tickExpired);
		onChange = new Signal();
		onNewTask = new Signal();
	}

	private String getResolvedId() {
		return myLocation.getResolvedId();
	}

	/**
	 * Copies the error, provider, link, update time and points from the entity's model. An error
	 * is kept even when the model is null. If there are no points, or the first start or last end
	 * is 0, the time range and finish time keep the values the caller cleared them to.
	 */
	private void readForecastNode(WeatherCacheEntity e) {
		LoaderError error = e.getError();
		if (error != null) {
			this.error = error;
		}
		
		ForecastWeatherModel model = (ForecastWeatherModel) e.getWeatherModel();
		if (model == null) {
			return;
		}
		myLastResponseProviderId = model.providerId;
		myWeatherLink = model.link;
		myUserPageUrl = myWeatherLink.getUrl();
		myUpdateTime = model.getUpdateTime();
		forecastPoints = model.points;
		if (forecastPoints.size() == 0) {
			AppLog.error("forecastPoints are empty, skipped");
			return;
		}
		WeatherPoint firstPoint = forecastPoints.get(0);
		WeatherPoint lastPoint = forecastPoints.get(forecastPoints.size() - 1);
		if (firstPoint.getStart() == 0 || lastPoint.getEnd() == 0) {
			AppLog.error("ForecastWeather.update(), start or end time is missing");
			return;
		}
		myTimeRange = new TimeRange(firstPoint.getStart(), lastPoint.getEnd());
		
		myFinishTime = model.finish;
	}

	/**
	 * Detaches listeners and stops the timer at once. The updater, location and thread controller
	 * are released later on the main thread, so main-thread work that is already queued can still
	 * use them. Callers must not read the points after this.
	 */
	public void dispose () {
		myIsDisposed = true;
		WeatherManager.geti().onNewTask.removeListener(onLoadTaskLaunch);
		WeatherManager.geti().getCache().onWeatherChange.removeListener(onWeatherChange);
		WeatherManager.geti().onProviderChange.removeListener(onGlobalProviderChange);

		myExpirationTimer.dispatcher.removeListener(tickExpired);
		myExpirationTimer.stop();
		myExpirationTimer = null;
		forecastPoints = null;
		myForecastPointCache = null;
		App.getInstance().mainThreadController.execute(new Runnable() {
			@Override
			public void run() {
				myAutoUpdater.dispose();
				myAutoUpdater = null;
				myLocation = null;
				myThreadController = null;
			}
		});

	}

	/**
	 * Counts local days from today through the last forecast day; a last day that ends at or
	 * before 15:00 local time is not counted. For example, with an end at today+3 days at 12:00,
	 * the hour 12 ≤ 15 shifts it back to today+2, the day delta is 2 and the result is 3. A
	 * missing range or a negative result gives 0.
	 */
	public int findForecastDayCount() {
		TimeRange timeRange = getTimeRangeGmt();
		if (timeRange == null) {
			return 0;
		}
		long i = getFinishTime();
		if (i == 0) {
			// fall back to the end of the time range
			i = timeRange.end;
		}
		// Uses the finish time, or the range end when the finish time is 0.
		i = TimeUtil.gmtToLocal(i, myLocation.getInfo().getTimeZone());
		long today = createTodayDate();
		if (TimeUtil.getHours(i) <= 15) {
			i -= TimeUtil.DAY_MS;
		}
		i = TimeUtil.getDayDelta(i, today);
		int result = (int)i + 1;
		if (result <= 0) {
			return 0;
		}
		return result;
	}

	/**
	 * Clears the expired flag, which may dispatch onChange. It then marks the forecast expired if
	 * more than 14 h have passed, or arms the timer for the time left plus one second. For
	 * example, an update 10 h ago leaves 14,400,000 ms, so the timer fires after 14,401,000 ms. An
	 * update time of zero, or one in the future, leaves the timer stopped.
	 */
	private void updateExpired() {
		setExpired(false);
		myExpirationTimer.stop();
		long updateTime = getUpdateTime();
		if (updateTime == 0) return;
		long now = TimeUtil.now();
		long d = (long) ((now - getUpdateTime())/1000f);
		if (d < 0) return;
		long left = EXPIRATION_AGE_SEC - d;
		left *= 1000;
		if (left < 0) {
			setExpired(true);
			return;
		}
		myExpirationTimer.setDelay(left + 1000);
		myExpirationTimer.setRepeatCount(1);
		myExpirationTimer.start();
	}

	/**
	 * Returns null when no grid exists or the time is outside it.
	 */
	public WeatherPoint findForecastPointForGmt(long time) {
		if (myHourGrid == null) {
			return null;
		}
		int index = findForecastPointIndexForGmt(time);
		if (index == -1) {
			return null;
		}
		return forecastPoints.get(index);
	}

	/**
	 * Floors the hours since the range start and reads that slot of the hour grid. For example,
	 * with a start at 06:00, 08:59 reads slot 2. A time of 0, no range, or an hour past the grid's
	 * end gives -1.
	 */
	public int findForecastPointIndexForGmt(long time) {
		if (time == 0) {
			return -1;
		}
		TimeRange timeRange = myTimeRange;
		if (timeRange == null) {
			return -1;
		}
		int hoursPassed = (int)Math.floor((time - timeRange.start)/1000f/60/60);
		if (hoursPassed < 0 || hoursPassed > myHourGrid.size() - 1) {
			return -1;
		}
		return (int)(long)myHourGrid.get(hoursPassed);
	}

	/**
	 * Create {@link WeatherRequest weather request} from this {@link ForecastWeather forecast}
	 */
	public WeatherRequest createRequest() {
		// Uses the location's own id, not the resolved id, together with the custom provider id,
		// which may be null.
		String id = myLocation.getId();
		WeatherRequest result = myLocation.getManager().createWeatherRequest(id, "forecast", myProviderId);
		result.clientItem = myLocation.clientItem;
		return result;
	}

	/**
	 * Adds each point's index once per whole hour it spans, counted from the first point's start
	 * hour. More than 500 points throws. A point that ends before it starts stops the scan, so the
	 * grid covers only the earlier points.
	 */
	private void buildHourGrid() {
		int n = forecastPoints.size();
		if (n == 0) return;
		// make list[hour->index] but only for existing hours, missing hours (holes) are left out
		myHourGrid = new ArrayList<Long>();
		List<WeatherPoint> list = forecastPoints;
		long startTime = TimeUtil.toHours(list.get(0).getStart());
		if (n > 500 || n < 0) {
			throw new RuntimeException("forecastPointCount is too big, value=" + n);
		}
		for( int i = 0; i < n; i++ ) {
			WeatherPoint point = forecastPoints.get(i);
			long from = point.getStart();
			long to = point.getEnd();
			if (from > to) {
				AppLog.error("forecast interval, from > to");
				break;
			}
			long timeFrom = TimeUtil.toHours(from);
			long timeTo = TimeUtil.toHours(to);
			long index = timeFrom - startTime;
			if (index != myHourGrid.size()) {
				AppLog.error("ForecastWeather.buildHourGrid(), index mismatched, expectedIndex=" + index + ", grid.length=" + myHourGrid.size());
			}
			// A point from 06:00 to 09:00 adds three slots. A point longer than 100 hours is
			// skipped, and throws only when debug logging is on.
			long nhours = timeTo - timeFrom;
			if (nhours > 100) {
				if (AppLog.debugEnabled) {
					throw new RuntimeException("nhours is too big, value=" + nhours + ", from=" + from + ", from.text=" + point.getStartText() + ", parsed=" + TimeUtil.parseGmt(point.getStartText()) + ", to=" + to + ", location=" + myLocation.getId() + ", name=" + myLocation.getInfo().getName());
				}
			} else {
				pushPointIndexToHourGrid(nhours, i);
			}
		}
	}

	private void pushPointIndexToHourGrid(long nhours, long index) {
		for( int i = 0; i < nhours; i++ ) {
			myHourGrid.add(index);
		}
	}

	/**
	 * Today's date at the location, corrected when the device clock looks wrong.
	 */
	public long createTodayDate() {
		float timeZone = myLocation.getInfo().getTimeZone();
		long result = TimeUtil.getLocalTodayDate(timeZone);
		ForecastWeather f = myLocation.weather.forecast;
		// When the forecast's first local start is more than 5 days after the device's today, the
		// forecast start is used as today instead. Test mode skips this check.
		if (f.getTimeRangeGmt() != null && !AppLog.isTestMode) {
			long t = TimeUtil.gmtToLocal(f.getTimeRangeGmt().start, timeZone);
			long d = TimeUtil.getDayDelta(t, result);
			if (d > 5) {
				AppLog.assertFail("Date is setWrong on computer probably");
				result = t;
			}
		}
		return result;
	}

	public WeatherUpdater getAutoUpdater() {
		return myAutoUpdater;
	}

	/**
	 * Forecast data, null by default.
	 */
	public Object getData() {
		return myData;
	}

	/**
	 * Id of forecast provider that we get data from
	 */
	public String getDataProviderId() {
		return myLastResponseProviderId;
	}

	public long getFinishTime() {
		return myFinishTime;
	}

	public TimeRange getTimeRangeGmt() {
		return myTimeRange;
	}

	/**
	 * Return time when forecast's data was received
	 */
	public long getUpdateTime() {
		return myUpdateTime;
	}

	/**
	 * Get link to provider's page with more information about current location
	 */
	public String getUserPageUrl() {
		return myUserPageUrl;
	}
	
	/**
	 * Attribution on a provider's web-site
	 */
	public WeatherLink getWeatherLink() {
		return myWeatherLink;
	}

	/**
	 * Returns true if forecast has data that can be shown
	 */
	public boolean have() {
		return forecastPoints.size() != 0;
	}
	
	public boolean isDebugJson() {
		return myDebugJson != null;
	}

	public boolean isExpired() {
		return myIsExpired;
	}

	/**
	 * Rebuilds the auto-updater's request before re-reading, so the updater follows the new
	 * location id.
	 */
	public void onLocationChange() {
		myAutoUpdater.setRequest(createRequest());
		update();
	}

	/**
	 * Only queues work on the main thread, so it can be called from any thread. The null check
	 * drops calls that run after dispose released the location.
	 */
	private void update() {
		App.getInstance().mainThreadController.execute(new Runnable() {
			@Override
			public void run() {
				if (myLocation == null) {
					return;
				}
				mainUpdate();
			}
		});
	}

	/**
	 * Geo-locations take the best transient forecast entity; other locations ask the cache for
	 * this forecast's request. Both answers go through OnBestWeatherEntityReady.
	 */
	@MainThread
	private void mainUpdate() {
		LocationManager locationManager = myLocation.getManager();
		if (myLocation.isGeoLocation()) {
			locationManager.findBestTransientWeatherEntity(true, "forecast", new OnBestWeatherEntityReady());
		}
		else {
			locationManager.requestCacheWeatherEntity(true, createRequest(), new OnBestWeatherEntityReady());
		}
	}

	/**
	 * Debug JSON replaces whatever entity the cache returned. The location thread is handed a
	 * clone of the entity, not the entity itself.
	 */
	@MainThread
	private void updateOnCacheEntityReady(WeatherCacheEntity e) {
		if (myDebugJson != null) {
			AppLog.debug("myDebugJson is not null");
			e = new WeatherCacheEntity("debug", "debug", "debug");
			ForecastWeatherModel model = new ForecastWeatherModel();
			model.readJson(myDebugJson);
			e.setWeatherModel(model);
		}
		final WeatherCacheEntity glEntity = e == null ? null : (WeatherCacheEntity) e.clone();
		myThreadController.execute(new Runnable() {
			@Override
			public void run() {
				// The location or this forecast may be disposed between scheduling and running, and
				// then nothing is read.
				if (myIsDisposed || myLocation.isDisposed()) return;
				glUpdateOnCacheEntityReady(glEntity);
			}
		});
	}

	/**
	 * Resets every derived field first, so a null entity leaves an empty forecast and onChange
	 * still fires. The order matters: buildHourGrid needs the points, and updateExpired needs the
	 * update time, both set by readForecastNode.
	 */
	private void glUpdateOnCacheEntityReady(WeatherCacheEntity e) {
		myData = null;
		error = null;
		myHourGrid = null;
		myTimeRange = null;
		myFinishTime = 0;
		forecastPoints = new ArrayList<WeatherPoint>();
		myForecastPointCacheTail = 0;
		if (e != null) {
			System.currentTimeMillis();
			readForecastNode(e);
			buildHourGrid();
			updateExpired();
		}
		ValueEvent event = new ValueEvent("change", new Object());
		onChange.dispatch(event);
	}

	/**
	 * Reload data from server. Returns the running task for the same location and provider if there is one.
	 */
	@Nullable
	@UiThread
	public WeatherLoadTask reload(boolean forced) {
		// Returns null when there is no server. A forced reload bypasses both caches, but a
		// running task for the same resolved id and provider is returned as it is, without the
		// force being applied.
		if (YoServer.geti() == null) return null;
		WeatherRequest r = createRequest();
		r.ignoreLocalCache = forced;
		r.ignoreServerCache = forced;
		String locationId = getResolvedId();
		String providerId = r.getProviderId();
		WeatherManager manager = WeatherManager.geti();
		WeatherLoadTask existingTask = manager.findWeatherTask(locationId, "forecast", providerId);
		if (existingTask != null) {
			return existingTask;
		}
		WeatherLoadTask task = new WeatherLoadTask(r);
		task.start();
		return task;
	}

	public String resolveProviderId() {
		return myLocation.resolveProviderId("forecast");
	}

	/**
	 * A repeated value does nothing. The updater is started or stopped on the main thread, and the
	 * null check covers a call that runs after dispose released it.
	 */
	public void setAutoUpdate(final boolean value) {
		if (myIsAutoUpdate == value) return;
		myIsAutoUpdate = value;
		App.getInstance().mainThreadController.execute(new Runnable() {
			@Override
			public void run() {
				if (myAutoUpdater != null) myAutoUpdater.run(value);
			}
		});

	}

	/**
	 * Set some debug data
	 */
	public void setDebugJson(JSONObject json) {
		myDebugJson = json;
		update();
	}

	/**
	 * Dispatches onChange only when the value actually flips.
	 */
	public void setExpired(boolean v) {
		if (myIsExpired == v) return;
		myIsExpired = v;
		ValueEvent e = new ValueEvent("change", new Object());
		onChange.dispatch(e);
	}

	/**
	 * Set custom provider for this weather entity.
	 */
	public void setProviderId(String id) {
		// An equal id, including both being null, does nothing; any other id triggers a cache
		// re-read.
		if (GeneralUtils.equalsNullSafe(myProviderId, id)) return;
		myProviderId = id;
		update();
	}

	/**
	 * Returns temperature value for specified GMT. Could return NaN if temperature could not be found for specified time
	 * @param time GMT time to find temperature for
	 */
	public float findTemperatureForGmt(long time) {
		WeatherPoint point = findForecastPointForGmt(time);
		if (point == null) return Float.NaN;
		MomentWeather w = point.getWeather();
		YoNumber t = myTempYoNumber;
		t.setValue(w.temperature.getValue());
		if (point.getNext() != null) {
			float c = ((float)(time - point.getStart())) / (point.getEnd() - point.getStart());
			YoNumber n = point.getNext().getWeather().temperature;
			t.interpolate(n, c);
		}
		return t.value;
	}

	public MomentWeather findWeatherForGmt(long time) {
		WeatherPoint point = findForecastPointForGmt(time);
		return point == null ? null : point.getWeather();
	}
		
	/**
	 * Text dump of the forecast points
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("provider=" + myLastResponseProviderId + "\n" + "expired=" + isExpired() + "\n");
		for( int i = 0; i < forecastPoints.size(); i++ ) {
			WeatherPoint p = forecastPoints.get(i);
			sb.append(i);
			sb.append("  ");
			sb.append(p.toStringShallow());
			sb.append("\n");
			sb.append("\n");
		}
		return sb.toString();
	}

	public String toStringFirstPoint() {
		// Returns "no" when there are no points.
		if (!have()) return "no";
		String value = "provider=" + myLastResponseProviderId + "\n" + "expired=" + isExpired();
		List<WeatherPoint> points = forecastPoints;
		if (points.size() != 0) {
			WeatherPoint point = points.get(0);
			value += "\nfirst point\n" + point.toString();
		}
		return value;
	}

	/**
	 * Drops results that arrive after dispose cleared the location.
	 */
	private class OnBestWeatherEntityReady implements WeatherCacheEntity.Callback {
		@Override
		public void run(WeatherCacheEntity entity) {
			if (myLocation == null) return;
			updateOnCacheEntityReady(entity);
		}
	}
}
