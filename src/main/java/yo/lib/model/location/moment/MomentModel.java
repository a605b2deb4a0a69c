/*
 * Combines a time (Moment), its weather, astronomy and day data for one location into a model that
 * publishes batched changes. Any change asks requestDelta() for the pending MomentModelDelta,
 * which also schedules a single deferred validate. When validate runs, it applies the weather
 * controller, astro and day in that order, then dispatches onChange with the accumulated delta and
 * clears it. Location events feed the delta: an info change resets the moment's time zone, and a
 * weather change marks everything changed.
 */
package yo.lib.model.location.moment;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventDispatcher;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.thread.DeferredFunction;

import rs.lib.time.Moment;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.model.MomentWeather;

/**
 * Time and weather model at the given location.
 */
public class MomentModel extends EventDispatcher {
	/**
	 * Static counter that gives each instance a unique number (myUin) for log messages.
	 */
	private static long ourCounter = 0;
	public Moment moment;
	public Location location;
	public MomentWeather weather;
	public MomentWeatherController weatherController;
	public MomentAstro astro;
	public MomentDay day;
	private String myName;

	private DeferredFunction myValidateAction;

	private ValueEvent myCurrentEvent;

	private MomentModelDelta myDelta = null;

	public Signal onChange;

	private long myUin;

	private boolean myIsEnabled = false;

	/**
	 * The thread that built the model; validate logs an error if it runs on another thread.
	 */
	private final Thread myThread;
	
	public MomentModel(Location location, String name) {
		ourCounter++;
		myUin = ourCounter;
		myThread = Thread.currentThread();
		myValidateAction = new DeferredFunction(validate, "MomentModel.validate(), name=" + name + ", uin=" + myUin);
		myName = name;
		this.location = location;
		setEnabled(true);
		onChange = new Signal();
	}
	
	private EventListener onLocationChange =  new EventListener() {
		public void onEvent(Event event) {
			LocationDelta locationDelta = (LocationDelta) ((ValueEvent)event).value;
			
			// A new info can bring a different time zone, so the moment is updated before the
			// delta records the location change.
			if (locationDelta.all || locationDelta.info) {
				LocationInfo info = location.getInfo();
				if (info == null) throw new RuntimeException("info is null, id=" + location.getId() + ", resolvedId=" + location.getResolvedId());
				moment.setTimeZone(info.getTimeZone());
				moment.apply();
				requestDelta().location = locationDelta;
			}

			if (locationDelta.weather != null) {
				requestDelta().all = true;
			}
		}
	};
	
	private Runnable validate = new Runnable() {
		
		public void run() {
			// A mismatch is only logged; validation still proceeds.
			if (myThread != Thread.currentThread()) {
				AppLog.error("Thread mismatch, myThread=" + myThread + ", currentThread=" + Thread.currentThread());
			}
			weatherController.apply();
			astro.apply();
			day.apply();
			// Reaching validate without a pending delta means nothing requested it, so no event is
			// sent.
			if (myDelta == null) {
				AppLog.error("MomentModel.validate(), myDelta is null, uin=" + myUin);
				return;
			}
			myCurrentEvent = new ValueEvent("change", myDelta);
			// Cleared before dispatch so listeners that request a new delta start a fresh batch.
			myDelta = null;
			onChange.dispatch(myCurrentEvent);

		}
	};

	public void apply() {
		// Runs the pending validation immediately instead of waiting for the deferral.
		myValidateAction.runNow();
	}
		
	public void dispose() {
		onChange.clear();
		setEnabled(false);
		myValidateAction.cancel();
		myValidateAction.dispose();
		myValidateAction = null;
		// A null moment means the parts were already released, which makes a second dispose stop
		// here.
		if (moment == null) return;
		
		weatherController.dispose();
		weatherController = null;
		moment = null;
		
		weather.dispose();
		weather = null;
		astro.dispose();
		astro = null;
		day.dispose();
		day = null;
	}

	public boolean getEnabled() {
		return myIsEnabled;
	}

	public String getName() {
		return myName;
	}


	
	public void gotoMoment(Moment moment) {
		// Copies into the existing Moment instead of replacing it, because the day's date monitor
		// and other parts hold this same instance.
		this.moment.assign(moment);
		this.moment.apply();
	}

	public void invalidateAll() {
		requestDelta().all = true;
	}

	public boolean isNight() {
		return this.astro.isNight();
	}

	/**
	 * Every call schedules the deferred validate, even when the delta already exists, so callers
	 * just set flags on the returned object.
	 */
	public MomentModelDelta requestDelta() {
		if (myDelta == null) {
			myDelta = new MomentModelDelta();
		}
		myValidateAction.defer();
		return myDelta;
	}

	public void setEnabled(boolean value) {
		if (myIsEnabled == value) return;
		myIsEnabled = value;
		// Sub-models are created on the first call only and reused across later enable/disable
		// cycles.
		if (moment == null) {
			moment = new Moment();
			weather = new MomentWeather();
			weatherController = new MomentWeatherController(this, weather);
			astro = new MomentAstro(this);
			day = new MomentDay(this);
		}
		if (value && location.getInfo() != null) {
			moment.setTimeZone(location.getInfo().getTimeZone());
			moment.apply();
		}
		weatherController.setEnabled(value);
		astro.setEnabled(value);
		day.setEnabled(value);
		
		if (!value) {
			location.onChange.removeListener(onLocationChange);
		} else {
			location.onChange.add(onLocationChange);
			requestDelta().all = true;
		}
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Moment...\n");
		b.append(this.moment.toString());
		b.append("\nMomentWeather...\n");
		b.append(this.weather.toString());
		b.append("\n");
		return b.toString();
	}
}
