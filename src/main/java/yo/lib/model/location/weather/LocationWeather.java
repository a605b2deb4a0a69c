/*
 * Pairs a location's current weather with its forecast. Changes from either part are merged into
 * one pending delta, and their load tasks into one composite task. Each change event sets its
 * delta flag, and apply() dispatches onChange with that delta and then clears it. Load tasks from
 * either part are wrapped in thread switches and joined to a shared CompositeTask; onNewTask
 * announces the composite when it starts, and the composite is dropped when it finishes.
 */
package yo.lib.model.location.weather;

import android.support.annotation.UiThread;

import app.runtime.event.Event;
import app.runtime.event.EventDispatcher;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.task.composite.CompositeTask;
import app.task.composite.NewTaskEvent;
import app.task.composite.Task2;
import app.runtime.task.ThreadSwitchTask;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoDelta;

public class LocationWeather extends EventDispatcher {
	public Signal onChange;
	public Signal onNewTask;
	public Location location;
	public CurrentWeather current;
	public ForecastWeather forecast;
	/**
	 * Exists from the first task launch until the finish handler clears it on the location thread;
	 * tasks that arrive while it runs join it.
	 */
	private CompositeTask myWeatherTask = null;
	private LocationWeatherDelta myDelta = null;

	public LocationWeather(Location location) {
		super();
		this.location = location;
		current = new CurrentWeather(location);
		current.onNewTask.add(onCurrentTaskLaunch);
		current.onChange.add(onCurrentChange);
		forecast = new ForecastWeather(location);
		forecast.onNewTask.add(onForecastTaskLaunch);
		forecast.onChange.add(onForecastChange);
		onChange = new Signal();
		onNewTask = new Signal();
	}

	/**
	 * Runs on the location thread. The first task creates the composite and later tasks join it.
	 * onNewTask fires only when the composite is started here, not when a task joins one that is
	 * already running.
	 */
	private void handleWeatherLoadTaskLaunch(Task2 task) {
		location.getThreadController().execute(new Runnable() {
			@Override
			public void run() {
				if (location == null) return;
				ThreadSwitchTask st = new ThreadSwitchTask(task, "LocationWeather.handleWeatherLoadTaskLaunch(), glTask");
				if (myWeatherTask == null) {
					myWeatherTask = new CompositeTask();
					myWeatherTask.setLabel("Location Weather load");
					myWeatherTask.setName(myWeatherTask.getLabel());
					myWeatherTask.onFinishSignal.addOnce(onWeatherLoadFinish);
				}
				myWeatherTask.add(st, true, null);
				if (myWeatherTask.isRunning()) return;
				myWeatherTask.start();
				if (myWeatherTask == null) return;
				NewTaskEvent E = new NewTaskEvent(myWeatherTask);
				onNewTask.dispatch(E);
			}
		});
	}

	/**
	 * Clears the delta before dispatching, so listeners that call requestDelta start a new one.
	 * With no pending delta, nothing is dispatched.
	 */
	public void apply() {
		LocationWeatherDelta d = myDelta;
		if (d == null) return;
		ValueEvent e = new ValueEvent("change", d);
		myDelta = null;
		onChange.dispatch(e);
	}

	/**
	 * Removes listeners before disposing each part. With location set to null, queued task-launch
	 * runnables and the finish handler do nothing.
	 */
	public void dispose() {
		current.onNewTask.removeListener(onCurrentTaskLaunch);
		current.onChange.removeListener(onCurrentChange);
		current.dispose();
		current = null;
		forecast.onNewTask.removeListener(onForecastTaskLaunch);
		forecast.onChange.removeListener(onForecastChange);
		forecast.dispose();
		forecast = null;
		location = null;
	}

	public LocationWeatherDelta getDelta() {
		return myDelta;
	}

	public CompositeTask getWeatherTask() {
		return myWeatherTask;
	}

	/**
	 * Any change other than landscape-only re-targets both parts and marks the whole delta. That
	 * delta is dispatched only on the next apply().
	 */
	public void onLocationInfoChange(LocationInfoDelta info) {
		if (info.landscape) return;// keep weather when only the landscape changes
		current.onLocationChange();
		forecast.onLocationChange();
		requestDelta().all = true;
	}

	public void onLocationSwitch() {
		current.onLocationChange();
		forecast.onLocationChange();
		requestDelta().all = true;
	}

	@UiThread
	public void reload(boolean forced) {
		current.reload(forced);
		forecast.reload(forced);
	}

	/**
	 * Created lazily, so several changes add up into one delta until apply() runs.
	 */
	public LocationWeatherDelta requestDelta() {
		if (myDelta == null) myDelta = new LocationWeatherDelta();
		return myDelta;
	}

	private EventListener onCurrentTaskLaunch = new EventListener() {
		@Override
		public void onEvent(Event e) {
			NewTaskEvent E = (NewTaskEvent)e;
			handleWeatherLoadTaskLaunch(E.getTask());
		}
	};

	/**
	 * Registered with addOnce, so it runs once per composite. It clears the composite on the
	 * location thread so that the next launch builds a new one.
	 */
	private EventListener onWeatherLoadFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (location != null) location.getThreadController().execute(new Runnable() {
				@Override
				public void run() {
					myWeatherTask = null;
				}
			});
		}
	};

	private EventListener onCurrentChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			requestDelta().current = true;
			apply();
		}
	};

	private EventListener onForecastTaskLaunch = new EventListener() {
		@Override
		public void onEvent(Event e) {
			NewTaskEvent E = (NewTaskEvent)e;
			handleWeatherLoadTaskLaunch(E.getTask());
		}
	};

	private EventListener onForecastChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			requestDelta().forecast = true;
			apply();
		}
	};
}
