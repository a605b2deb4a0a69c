/*
 * Keeps one weather request loaded by cycling between the cache and a load task on the main
 * thread. check() asks the location's manager for the cached entity, and onEntityReady then either
 * sets the timer for just after the entity's next update time or calls load(). load() starts a
 * WeatherLoadTask whose finish reaches onTaskFinish, which calls check() again on success or sets
 * the timer from the retry intervals on failure. The timer also fires check(), so every path
 * returns there. Nothing loads until run(true) has been called and a request has been set through
 * setRequest.
 */
package yo.lib.model.weather;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.weather.cache.WeatherCacheEntity;

/**
 * Keeps the weather of one request fresh while running: loads it when the cached entity is not up
 * to date, then waits until the entity's next update time. A failed load is retried after the
 * retry intervals, the last one repeating. Runs on the main thread.
 */
public class WeatherUpdater {
	private static final long MINUTE_MS = 60 * 1000;
	/**
	 * Retry intervals for background owners (notification, widgets) that may wait longer.
	 */
	public static final long[] LONG_CURRENT_RETRY_INTERVALS = new long[] {5 * MINUTE_MS, 15 * MINUTE_MS, 30 * MINUTE_MS, 60 * MINUTE_MS};
	public static final long[] LONG_FORECAST_RETRY_INTERVALS = new long[] {15 * MINUTE_MS, 30 * MINUTE_MS, 60 * MINUTE_MS, 120 * MINUTE_MS};
	/**
	 * The default, kept unless setServerRetryIntervals replaces it: 30 s, then 1, 2, 5 and 15
	 * minutes.
	 */
	private static final long[] DEFAULT_RETRY_INTERVALS = new long[] {MINUTE_MS / 2, MINUTE_MS, 2 * MINUTE_MS, 5 * MINUTE_MS, 15 * MINUTE_MS};

	public String name;
	/**
	 * Loads are sent as background requests
	 */
	public boolean background = false;

	private Location myLocation;
	private WeatherRequest myRequest;
	private boolean myIsRunning = false;
	private boolean myIsConnectionDetectionSupported = true;
	private long[] myRetryIntervals = DEFAULT_RETRY_INTERVALS;
	/**
	 * Counts failed loads in a row. It resets to 0 on success, on run(true) and on a new request,
	 * and it picks the retry interval.
	 */
	private int myErrorCount = 0;
	/**
	 * Holds the load in flight, or null. While it is set, check() and onEntityReady do nothing, so
	 * at most one load runs at a time.
	 */
	private WeatherLoadTask myTask;
	/**
	 * Made on the first schedule, so it ticks on the main thread where the updater runs.
	 */
	private Timer myTimer;

	private EventListener onTimer = new EventListener() {
		@Override
		public void onEvent(Event event) {
			check();
		}
	};

	private EventListener onTaskFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			WeatherLoadTask task = myTask;
			task.onFinishSignal.removeListener(onTaskFinish);
			myTask = null;
			// A stop or a cancelled task ends the cycle here, and nothing is scheduled.
			if (!myIsRunning || task.isCancelled()) return;
			if (task.getError() != null) {
				myErrorCount++;
				AppLog.debug("WeatherUpdater " + name + ", load error " + myErrorCount + ": " + task.getError());
				// The error count picks the interval and is capped at the last one. With the
				// defaults, the first error waits 30 s, the third 2 minutes, and the fifth and
				// every later one 15 minutes.
				schedule(myRetryIntervals[Math.min(myErrorCount, myRetryIntervals.length) - 1]);
				return;
			}
			myErrorCount = 0;
			check();
		}
	};

	private WeatherCacheEntity.Callback onEntityReady = new WeatherCacheEntity.Callback() {
		@Override
		public void run(WeatherCacheEntity entity) {
			// The answer is ignored if the updater has stopped or a load started in the meantime.
			if (!myIsRunning || myTask != null) return;
			if (entity != null && entity.isUpdated() && entity.getError() == null) {
				// One second past the next update time, so the entity is out of date on wake-up.
				schedule(entity.getNextUpdateTime() - TimeUtil.now() + 1000);
				return;
			}
			load();
		}
	};

	public WeatherUpdater(Location location) {
		myLocation = location;
	}

	private void check() {
		// Any pending wake-up is dropped first, so a check reached some other way leaves no second
		// timer behind.
		if (myTimer != null) myTimer.stop();
		if (!myIsRunning || myRequest == null || myTask != null) return;
		myLocation.getManager().requestCacheWeatherEntity(true, myRequest, onEntityReady);
	}

	private void load() {
		// Without a connection nothing is loaded; the check comes again after the first interval.
		if (myIsConnectionDetectionSupported && !App.getInstance().hasConnection()) {
			schedule(myRetryIntervals[0]);
			return;
		}
		myRequest.background = background;
		myTask = new WeatherLoadTask(myRequest);
		myTask.setName("WeatherUpdater " + name);
		myTask.onFinishSignal.add(onTaskFinish);
		myTask.start();
	}

	private void schedule(long delayMs) {
		if (myTimer == null) {
			myTimer = new Timer(1000, 1);
			myTimer.dispatcher.add(onTimer);
		}
		myTimer.stop();
		// Delays under a second become one second. A next update time already in the past gives a
		// negative delay, which therefore checks again after 1 s.
		myTimer.setDelay(Math.max(delayMs, 1000));
		myTimer.start();
	}

	public void dispose() {
		run(false);
		// run(false) has already stopped the timer, so here the listener goes too. With the
		// location cleared, a request handed over later is ignored.
		if (myTimer != null) myTimer.dispatcher.removeListener(onTimer);
		myLocation = null;
	}

	/**
	 * Starts or stops updating. Stopping leaves a running load alone, it just stops listening.
	 */
	public void run(boolean value) {
		if (myIsRunning == value) return;
		myIsRunning = value;
		if (value) {
			myErrorCount = 0;
			check();
			return;
		}
		if (myTimer != null) myTimer.stop();
		if (myTask != null) {
			myTask.onFinishSignal.removeListener(onTaskFinish);
			myTask = null;
		}
	}

	/**
	 * When supported, no load is tried while the device has no connection.
	 */
	public void setConnectionDetectionSupported(boolean value) {
		myIsConnectionDetectionSupported = value;
	}

	/**
	 * The location's thread may hand the request over; the updater takes it on the main thread.
	 */
	public void setRequest(final WeatherRequest request) {
		App.getInstance().mainThreadController.execute(new Runnable() {
			@Override
			public void run() {
				if (myLocation != null) {
					applyRequest(request);
				}
			}
		});
	}

	private void applyRequest(WeatherRequest request) {
		myRequest = request;
		if (!myIsRunning) return;
		// A new request starts fresh. The error count resets, and any load for the old request
		// loses its listener, so its result is never used.
		myErrorCount = 0;
		if (myTask != null) {
			myTask.onFinishSignal.removeListener(onTaskFinish);
			myTask = null;
		}
		check();
	}

	public void setServerRetryIntervals(long[] intervals) {
		myRetryIntervals = intervals;
	}
}
