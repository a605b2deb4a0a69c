/*
 * Keeps the current weather of one location in step with the shared weather cache and tracks when
 * it goes stale. Cache changes, provider changes and location changes call update(), which looks
 * up the best cache entity on the main thread. The copy the entity's clone() returns is applied on
 * the location's thread controller, which fills weather, records the provider and link, restarts
 * the expiry timer and dispatches onChange. Load tasks started anywhere are filtered to this
 * location's current weather and re-sent on onNewTask. The constructor subscribes to the
 * WeatherManager singleton and dispose() must be called to unsubscribe and release the location.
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
import app.thread.ThreadController;

import org.json.JSONObject;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.StationInfo;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.WeatherLink;

public final class CurrentWeather {
	/**
	 * Ages after which weather counts as expired: the default, a shorter one for personal weather
	 * stations, and a longer one when presentationSafeExpirationAge is set.
	 */
	private static final long DEFAULT_EXPIRATION_AGE_SEC = 10800;
	private static final long PWS_EXPIRATION_AGE_SEC = 4800;
	private static final long PRESENTATION_SAFE_EXPIRATION_AGE_SEC = 28800;
	private static final String LOG_TAG = "CurrentWeather";
	private Location myLocation;
	private ThreadController myThreadController;
	public MomentWeather weather;
	private WeatherLink myWeatherLink;
	private JSONObject myDebugJson;
	private Timer myExpirationTimer;
	public Signal onChange;
	public Signal onNewTask;
	private String myProviderId;
	/**
	 * Provider Id used during last successful response.
	 */
	private String myLastResponseProviderId;

	// when set, the longer presentation safe expiration age is used
	public boolean presentationSafeExpirationAge = false;

	private boolean myIsAutoUpdate = false;
	private boolean myIsExpired = false;
	private WeatherUpdater myAutoUpdater;

	public CurrentWeather(Location location) {
		myLocation = location;
		myThreadController = myLocation.getThreadController();
		weather = new MomentWeather();

		// Placeholder delay and a single repeat; updateExpired() sets the real delay before each
		// start.
		myExpirationTimer = new Timer(1000, 1);
		myExpirationTimer.dispatcher.add(tickExpired);

		myWeatherLink = new WeatherLink();
		myAutoUpdater = new WeatherUpdater(location);
		myAutoUpdater.name = "current/" + myLocation.name;
		// Registered on the singleton manager and cache; dispose() removes these same three
		// listeners.
		WeatherManager.geti().onNewTask.add(onLoadTaskLaunch);
		WeatherManager.geti().getCache().onWeatherChange.add(onWeatherChange);
		WeatherManager.geti().onProviderChange.add(onGlobalProviderChange);
		onChange = new Signal();
		onNewTask = new Signal();
	}


	private String getResolvedId() {
		return myLocation.getResolvedId();
	}

	/**
	 * Runs on the location's thread. A null entity or model clears the weather and returns without
	 * refreshing expiry or dispatching onChange.
	 */
	private void glUpdateOnCacheEntityReady(final WeatherCacheEntity glEntity) {
		CurrentWeatherModel model = glEntity==null? null: (CurrentWeatherModel)glEntity.getWeatherModel();
		if (model == null) {

			weather.clear();
			return;
        }
		MomentWeather response = model.weather;
		myLastResponseProviderId = response.providerId;
		weather.setContent(response);
		LoaderError error = glEntity.getError();
		if (error != null) {
			// A cached error is attached on top of whatever content the entity carried.
			weather.setError(error.getCode(), error.getMessage());
		}
		weather.apply();
		myWeatherLink = model.weather.link;
		// Expiry is recomputed from the new update time before listeners hear of the change.
		updateExpired();
		ValueEvent e = new ValueEvent("change", new Object());
		onChange.dispatch(e);
	}

	@MainThread
	private void mainUpdate() {
		LocationManager locationManager = myLocation.getManager();
		// Geo locations take the best transient entity for "current" instead of a cache request
		// built from the location id.
		if (myLocation.isGeoLocation()) {
			locationManager.findBestTransientWeatherEntity(true, "current", new OnBestWeatherEntityReady());
			return;
		}
		WeatherRequest request = createRequest();
		locationManager.requestCacheWeatherEntity(true, request, new OnBestWeatherEntityReady());
	}

	/**
	 * Refreshes the weather from the cache on the main thread.
	 */
	private void update() {
		App.getInstance().mainThreadController.execute(new Runnable() {
			@Override
			public void run() {
				// Skips work once dispose() has cleared the location on the main thread.
				if (myLocation == null) return;
				mainUpdate();
			}
		});
	}

	/**
	 * Clears the expired flag, then either marks expired at once or schedules a one-shot timer.
	 * Example: default limit 10800 s and data 7200 s old leave 3600 s, so the timer fires after
	 * 3,601,000 ms. An update time of 0 or one in the future leaves the weather unexpired with no
	 * timer.
	 */
	private void updateExpired() {
		setExpired(false);
		myExpirationTimer.stop();
		long updateTime = getWeather().updateTime.value;
		if (updateTime == 0) return;
		long t = TimeUtil.now();
		long dt = (long) ((t - updateTime) / 1000F);
		if (dt < 0) return;
		long presentationSafeExpirationAgeSec = presentationSafeExpirationAge ? PRESENTATION_SAFE_EXPIRATION_AGE_SEC : DEFAULT_EXPIRATION_AGE_SEC;
		long expirationAgeSec = presentationSafeExpirationAgeSec;
		StationInfo station = myLocation.getInfo().getStationInfo();
		// A PWS station uses the PWS age even when the presentation-safe age is requested.
		if (station != null && station.isPws()) {
			expirationAgeSec = PWS_EXPIRATION_AGE_SEC;
		}
		long expirationDeltaSec = expirationAgeSec - dt;
		long expirationDelayMs = expirationDeltaSec * 1000;

		if (expirationDelayMs < 0) {
			setExpired(true);
			return;
		}
		// The extra second makes the timer fire just after the expiry moment rather than exactly
		// on it.
		myExpirationTimer.setDelay(expirationDelayMs + 1000);
		myExpirationTimer.setRepeatCount(1);
		myExpirationTimer.start();
	}

	/**
	 * Applies a copy of the entity (or of the debug JSON, when set) on the location's thread.
	 */
	private void updateOnCacheEntityReady (WeatherCacheEntity entity) {
		// Debug JSON replaces whatever entity the cache returned, including a null one.
		if (myDebugJson != null) {
			entity = new WeatherCacheEntity("debug", "debug", "debug");
			CurrentWeatherModel model = new CurrentWeatherModel();
			model.readJson(myDebugJson);
			entity.setWeatherModel(model);
        }
		// The location's thread reads the result of clone() rather than the entity passed in.
		final WeatherCacheEntity glEntity = entity == null? null: (WeatherCacheEntity) entity.clone();
		myThreadController.execute(new Runnable() {
			@Override
			public void run() {
				if (myLocation == null || myLocation.isDisposed()) return;
				glUpdateOnCacheEntityReady(glEntity);
			}
		});
	}

	public WeatherRequest createRequest() {
		String id = myLocation.getId();
		LocationManager locationManager = myLocation.getManager();
		// A null myProviderId is passed through to the manager as is.
		WeatherRequest request = locationManager.createWeatherRequest(id, "current", myProviderId);
		request.clientItem = myLocation.clientItem;
		return request;
	}

	public void dispose() {
		myExpirationTimer.stop();
		WeatherManager.geti().onNewTask.removeListener(onLoadTaskLaunch);
		WeatherManager.geti().getCache().onWeatherChange.removeListener(onWeatherChange);
		WeatherManager.geti().onProviderChange.removeListener(onGlobalProviderChange);
		// The updater, location and thread controller are released on the main thread, after
		// pending main-thread work queued before this call.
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

	public WeatherUpdater getAutoUpdater() {
		return myAutoUpdater;
	}

	public String getLastResponseProviderId() {
		return myLastResponseProviderId;
	}

	public long getUpdateTime(){
		return weather.updateTime.value;
	}

	public MomentWeather getWeather() {
		return weather;
	}

	public WeatherLink getWeatherLink() {
		return myWeatherLink;
	}

    /**
	 * @return true if there is any weather content (not necessary valid, just some content)
	 */
	public boolean have() {
		return weather.have;
	}

	public boolean isExpired() {
		return myIsExpired;
	}

	public void onLocationChange() {
		WeatherRequest request = createRequest();
		myAutoUpdater.setRequest(request);
		update();
	}

	@Nullable
	@UiThread
	public WeatherLoadTask reload(boolean ignoreCache) {
		// Without a server no task is made and null is returned.
		if (YoServer.geti() == null) {
			return null;
		}
		WeatherRequest request = createRequest();
		// One flag controls both the local and the server cache bypass.
		request.ignoreLocalCache = ignoreCache;
		request.ignoreServerCache = ignoreCache;
		String type = "current";
		String locationId = request.getLocationId();
		String providerId = request.getProviderId();
		WeatherManager wm = WeatherManager.geti();
		WeatherLoadTask existingTask = wm.findWeatherTask(locationId, type, providerId);
		// A running task for the same location, type and provider is returned instead of starting
		// a duplicate.
		if (existingTask != null) {
			return existingTask;
		}
		WeatherLoadTask task = new WeatherLoadTask(request);
		task.setName(task.getName() + ", from MetarCurrentWeather.post()");
		task.start();
		return task;
	}

	public String resolveProviderId() {
		return myLocation.resolveProviderId("current");
	}

	public void setAutoUpdate(final boolean value) {
		if (myIsAutoUpdate == value) return;
		myIsAutoUpdate = value;
		App.getInstance().mainThreadController.execute(new Runnable() {
			@Override
			public void run() {
				// Skips the call if dispose() has already released the updater.
				if (myAutoUpdater == null) return;
				myAutoUpdater.run(value);
			}
		});
	}

	public EventListener onLoadTaskLaunch = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (myLocation == null) return;
			NewTaskEvent e = (NewTaskEvent) event;
			WeatherLoadTask task = (WeatherLoadTask)(e.getTask());
			WeatherRequest chosenRequest = task.getRequest();
			String locationId = chosenRequest.getLocationId();
			String type = chosenRequest.getRequestId();
			String providerId = chosenRequest.getProviderId();
			// Matches on resolved location id, the "current" type and this location's current
			// provider.
			boolean matches =
					GeneralUtils.equalsNullSafe(locationId, getResolvedId())
							&& GeneralUtils.equalsNullSafe(type, "current")
							&& GeneralUtils.equalsNullSafe(providerId, myLocation.getProviderId("current"));
			if (!matches) return;
			NewTaskEvent event1 = new NewTaskEvent(task);
			onNewTask.dispatch(event1);
		}
	};
	private EventListener onWeatherChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Runs on the dispatcher's thread; the id match and refresh are deferred to the
			// location's thread.
			final WeatherCache.WeatherChangeEvent e = (WeatherCache.WeatherChangeEvent) event;
			final String locationId = e.locationId;
			final String requestId = e.requestId;
			if (myLocation == null) throw new RuntimeException("myLocation is null");
			if (myLocation.isDisposed()) return;
			myThreadController.execute(new Runnable() {
				@Override
				public void run() {
					// Only "current" changes for this location's resolved id trigger a refresh.
					boolean matches = GeneralUtils.equalsNullSafe(locationId, getResolvedId()) && GeneralUtils.equalsNullSafe(requestId, "current");
					if (!matches) {
						return;
					}
					update();
				}
			});
		}
	};
	/**
	 * A provider switch rebuilds the updater request, refreshes from cache, notifies listeners,
	 * then asks for a fresh load on the main thread.
	 */
	private EventListener onGlobalProviderChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			myThreadController.execute(new Runnable() {
				@Override
				public void run() {
					if (myLocation == null || myAutoUpdater == null || myLocation.getId() == null) return;
					myAutoUpdater.setRequest(createRequest());
					update();
					ValueEvent e = new ValueEvent("change", new Object());
					onChange.dispatch(e);
                    App.getInstance().mainThreadController.execute(new Runnable() {
						@Override
						public void run() {
							reload(false);
						}
					});
				}
			});
		}
	};

	public void setDebugJson(JSONObject json) {
		myDebugJson = json;
		update();
	}

	/**
	 * Dispatches onChange only when the flag actually changes.
	 */
	public void setExpired(boolean value) {
		if (myIsExpired == value) return;
		myIsExpired = value;
		ValueEvent e = new ValueEvent("change", new Object());
		onChange.dispatch(e);
	}

	public void setProviderId(String value) {
		// Null-safe compare, so setting the same id or null twice does not refresh.
		if (GeneralUtils.equalsNullSafe(myProviderId, value)) return;
		myProviderId = value;
		update();
	}

	@Override
	public String toString() {
		return "provider=" + myLastResponseProviderId + "\nexpired=" + isExpired() + "\n" + weather.toString();
	}

	/**
	 * Fired once by the expiry timer when the scheduled age is reached.
	 */
	private EventListener tickExpired = new EventListener() {
		@Override
		public void onEvent(Event e) {
			setExpired(true);
		}
	};

	/**
	 * Cache lookup callback; logs the entity's expiry and hands it on unless the location has been
	 * released.
	 */
	private class OnBestWeatherEntityReady implements WeatherCacheEntity.Callback {
		@Override
		public void run(WeatherCacheEntity bestEntity) {
			if (myLocation == null) return;
			AppLog.debug("CurrentWeather.mainUpdate.callback(), locationResolvedId=" + myLocation.getResolvedId() + ", citem=" + myLocation.clientItem + ", entity.expired=" + (bestEntity == null?"null":bestEntity.isExpired()));
            if (myLocation == null) {
                return;
            }
            updateOnCacheEntityReady(bestEntity);
        }
	}
}
