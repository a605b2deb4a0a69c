/*
 * Has a car fetch a man from a house door. doStart creates a car through the cars factory, puts it
 * at the lane's entrance and gives it the door as a point of interest. When the car stops there, a
 * DoorScript walks the man out to the car's depth. When that finishes the man is disposed, the car
 * drives on and this script finishes.
 */
package yo.lib.yogl.town.man;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;

import yo.lib.yogl.town.car.Car;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.street.StreetDoorLocation;
import yo.lib.yogl.town.street.StreetLane;
import yo.lib.yogl.town.street.StreetLocation;

/**
 * A car comes along the street in front of a house door, from the side given (1 from the right,
 * going left; 2 from the left), stops at the door, the man comes out and gets in, and the car
 * drives on.
 */
public class CarRideToDoorScript extends Script {
	private final Man myMan;
	private final StreetDoorLocation myLocation;
	private final int mySide;
	private Car myCar;

	private EventListener onCarArrived = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// One-shot: the listener leaves the car before anything else, even if the script has
			// already stopped.
			myCar.onPoiStop.removeListener(onCarArrived);
			if (!myIsRunning) return;
			DoorScript doorScript = new DoorScript(myMan, myLocation);
			doorScript.direction = 4;
			// The man walks out to the car's depth rather than the door's.
			doorScript.z2 = myCar.getZ();
			doorScript.onFinishCallback = onManOut;
			myMan.runScript(doorScript);
		}
	};

	private Script.FinishListener onManOut = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			if (!myIsRunning) return;
			// the man gets in
			if (!myMan.isDisposed()) myMan.dispose();
			myCar.start();
			finish();
		}
	};

	public CarRideToDoorScript(Man man, StreetDoorLocation location, int side) {
		myMan = man;
		myLocation = location;
		mySide = side;
	}

	private StreetLane findLane() {
		CarStreet street = myLocation.carStreet;
		if (street.lanes != null) {
			for (StreetLane lane : street.lanes) {
				// The first lane whose direction matches the side is used; a lane without a street
				// gets this one.
				if (lane.direction == mySide) {
					if (lane.street == null) lane.street = street;
					return lane;
				}
			}
		}
		// Without a matching lane, a new lane of that direction spans the street's depth range.
		StreetLane lane = new StreetLane(mySide, street.z1, street.z2);
		lane.street = street;
		return lane;
	}

	@Override
	protected void doStart() {
		// Without a car street or a car factory there is nothing to ride, so the script finishes
		// at once.
		if (myLocation.carStreet == null || myMan.getStreetLife().getCarsController().getFactory() == null) {
			finish();
			return;
		}
		myCar = myMan.getStreetLife().getCarsController().getFactory().randomise();
		myCar.randomiseLocation(true, findLane());
		myCar.setPoi(StreetLocation.poi("door", myLocation.x));
		myCar.onPoiStop.add(onCarArrived);
		myCar.start();
	}

	@Override
	protected void doFinish() {
		// Removes the arrival listener when the script ends before the car arrives.
		if (myCar != null) myCar.onPoiStop.removeListener(onCarArrived);
	}
}
