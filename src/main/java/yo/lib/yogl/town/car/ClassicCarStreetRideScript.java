/*
 * Runs a car's ride along its lane. doStart subscribes to exit and POI-stop events, picks a POI
 * and starts the car. Each POI stop sets a 2 to 10 second countdown that doTick runs down. When it
 * ends, a new POI is picked and the car starts again. Exit cancels the script, and doFinish
 * unsubscribes and drops the car.
 */
package yo.lib.yogl.town.car;

import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import java.util.List;

import yo.lib.yogl.town.street.StreetLocation;

public class ClassicCarStreetRideScript extends CarScript {
	private static final FloatRange2 POI_STOP_RANGE = new FloatRange2(2000, 10000);

	/**
	 * -1 means no stop is being timed.
	 */
	private float myStopFinishMs;

	private EventListener onPoiStop = new EventListener() {
		public void onEvent (Event event) {
			// Wait until the stop is finished
			myStopFinishMs = POI_STOP_RANGE.randomValue();
		}
	};

	private EventListener onExit = new EventListener() {
		public void onEvent (Event event) {
			cancel();
		}
	};

	public ClassicCarStreetRideScript (Car actor) {
		super(actor);
	}

	private void handleStopFinish () {
		StreetLocation nextPoi = randomisePoi();

		myCar.setPoi(nextPoi);
		myCar.start();
	}

	private StreetLocation randomisePoi () {
		// Returns no POI 80% of the time, and also when the lane has no list.
		if (Math.random() < 0.8) return null;

		List<StreetLocation> pois = myCar.getLane().pois;
		if (pois == null) return null;

		return pois.get((int)(Math.random()*pois.size()));
	}

	protected void doFinish () {
		myCar.onExit.removeListener(onExit);
		myCar.onPoiStop.removeListener(onPoiStop);
		myCar = null;
	}

	protected void doStart () {
		myCar.onExit.add(onExit);
		myCar.onPoiStop.add(onPoiStop);

		StreetLocation nextPoi = randomisePoi();
		myCar.setPoi(nextPoi);
		myCar.start();
	}

	protected void doTick (float deltaMs) {
		// Idle until a POI stop sets a countdown.
		if (myStopFinishMs == -1) return;

		myStopFinishMs -= deltaMs;

		if (myStopFinishMs < 0) {
			myStopFinishMs = -1;
			handleStopFinish();
		}
	}
}
