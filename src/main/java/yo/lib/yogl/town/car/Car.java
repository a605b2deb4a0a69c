/*
 * Drives a street car as a small state machine on top of Vehicle. Each tick in state 1, the car
 * picks a target speed and acceleration from three sources: a tap-requested stop, an optional
 * point of interest to halt at, and the nearest same-direction car ahead. It then moves. In state
 * 2 it counts down a pending honk and a start delay. start() finds the car ahead and listens to
 * its onStart, so a queued car restarts with a random lag. The class also handles taps,
 * vacant-spot search, the beacon and light tinting.
 */
package yo.lib.yogl.town.car;

import app.runtime.Direction;
import app.runtime.FloatRange2;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.ui.actor.Actor;
import app.runtime.ui.actor.ActorEvent;
import rs.lib.util.RandomUtils;

import java.util.ArrayList;

import yo.lib.yogl.effects.beaconLight.BeaconLight;
import yo.lib.yogl.town.Vehicle;
import yo.lib.yogl.town.street.Road;
import yo.lib.yogl.town.street.StreetLife;
import yo.lib.yogl.town.street.StreetLocation;

public class Car extends Vehicle {
	public static final float SYMBOL_SCALE = 0.85f;

	public static final String EVENT_POI_STOP = "poiStop";

	public static final int RED_FLASHER_COLOR = 0xFF4E4A;

	public static final int BLUE_FLASHER_COLOR = 0x70A6FF;

	/**
	 * Wait in ms, 60 to 90 seconds, before a car stopped by a tap restarts by itself.
	 */
	private static final FloatRange2 MANUAL_STOP_RANGE = new FloatRange2(60000, 90000);

	protected BeaconLight myBeaconLight;

	private StreetLocation myPoi;

	private Car myPreviousCar;

	/**
	 * When the car ahead starts while this car waits in state 2, it picks a start delay. There is
	 * a 20% chance of 0, otherwise a random delay of 0 to 2000 ms. One in a hundred of those
	 * becomes 5 to 15 seconds.
	 */
	private EventListener onPreviousCarStart = new EventListener() {
		public void onEvent (Event event) {
			if (myState == 2) {
				if (Math.random() < 0.2) myStartDelayMs = 0; else {
					myStartDelayMs = (long)(Math.random()*2000);
					if (Math.random() < 0.01) myStartDelayMs = (long)((Math.random()*10 + 5)*1000);
				}
			}
		}
	};

	public Signal onPoiStop = new Signal();

	private boolean myIsStopRequested = false;

	/**
	 * -1 means no pending start; otherwise a ms countdown run in state 2.
	 */
	private long myStartDelayMs = -1;

	private long myRequestedStopDelayMs = -1;

	/**
	 * NaN means there is no point of interest to stop at.
	 */
	private float myPoiX = Float.NaN;

	/**
	 * -1 means no pending honk; otherwise a ms countdown run in state 2.
	 */
	private long myPreviousCarStopHonkToleranceMs = -1;

	/**
	 * Set per car in the constructor: 20 to 100 times the vector scale for the stop gap, and 50 to
	 * 100 for the drive gap.
	 */
	private float mySafeStopDistance = 0;

	private float mySafeDriveDistance = 0;

	/**
	 * A reused buffer for doFindVacantX, so each call avoids a new list.
	 */
	private ArrayList<Car> myTempCars = new ArrayList<Car>();

	private boolean myIsBeaconOn = false;

	/**
	 * -1 leaves the flasher lamp untinted in updateLight.
	 */
	protected int myFlasherColor = -1;

	public Car (StreetLife streetLife, String symbolName) {
		super(streetLife, symbolName, SYMBOL_SCALE);

		float vectorScale = getLandscape().getVectorScale();

		mySafeStopDistance = (float)((20 + Math.random()*80)*vectorScale);
		mySafeDriveDistance = (float)((50 + Math.random()*50)*vectorScale);

		setGroundLightPoint(35, 12);
	}

	/**
	 * Returns the nearest car in the same direction on the lane's street by absolute x gap, or
	 * null. For direction 2 only cars with greater x count; otherwise only cars with x not
	 * greater.
	 */
	private Car findPreviousCar () {
		ArrayList<Actor> actors = myLane.street.getActors();
		int numActors = actors.size();

		Car result = null;

		float apparentWidth = Float.MAX_VALUE;

		for (int i = 0; i < numActors; i++) {
			Actor actor = actors.get(i);

			if (!(actor instanceof Car)) continue;
			Car car = (Car)actor;

			if (this == car) continue;
			if (getDirection() != car.getDirection()) continue;

			boolean isLeft = car.getX() > getX();

			if (isLeft == (getDirection() == 2)) {
				float carApparentWidth = Math.abs(car.getX() - getX());

				if (result == null || carApparentWidth < apparentWidth) {
					result = car;
					apparentWidth = carApparentWidth;
				}
			}
		}

		return result;
	}

	/**
	 * Gap between the facing bound edges. Example for direction 2: left car at 300 with width 100
	 * and right car at 100 with width 60 gives 300-100-50-30 = 120. The result turns negative when
	 * the cars overlap.
	 */
	private static float getDistance (Car leftCar, Car rightCar) {
		if (leftCar.getDirection() == 2) {
			return leftCar.getScreenX() - rightCar.getScreenX() - leftCar.getBoundsWidth()/2 - rightCar.getBoundsWidth()/2;
		} else {
			return rightCar.getScreenX() - leftCar.getScreenX() - leftCar.getBoundsWidth()/2 - rightCar.getBoundsWidth()/2;
		}
	}

	private void handlePoiStop () {
		ActorEvent event = new ActorEvent(EVENT_POI_STOP, this);

		onPoiStop.dispatch(event);
	}

	protected void doAdded () {
		super.doAdded();
		updateBeaconVisibility();
	}

	@Override
	public void doDispose () {
		// Unsubscribes so the car ahead stops calling into this disposed car.
		if (myPreviousCar != null) myPreviousCar.onStart.removeListener(onPreviousCarStart);
		super.doDispose();
	}

	protected float doFindVacantX (float x) {
		// Sort cars of the same direction by their position
		myTempCars.clear();

		Road street = myLane.street;
		int numActors = street.getActors().size();

		for (int i = 0; i < numActors; i++) {
			Actor actor = street.getActors().get(i);

			if (!(actor instanceof Car)) continue;
			Car car = (Car)actor;

			if (this == car) continue;
			if (getDirection() != car.getDirection()) continue;

			int position = 0;
			int numTempCars = myTempCars.size();

			// Insertion sort: for direction 2 the list ends up in descending x, otherwise in
			// ascending x.
			while (position < numTempCars) {
				Car tempCar = myTempCars.get(position);

				boolean sortOrder = car.getX() > tempCar.getX();
				boolean rightOrder = car.getDirection() == 2;

				if (sortOrder == rightOrder) break;

				position += 1;
			}

			myTempCars.add(position, car);
		}

		float dir = Direction.sign(getDirection());
		int numTempCars = myTempCars.size();

		for (int i = 0; i < numTempCars; i++) {
			Car car = myTempCars.get(i);

			boolean clear;
			// x is clear if the car lies past it in dir by at least both half widths plus this
			// car's drive gap, or x lies past the car by both half widths plus that car's gap.
			clear = (car.getX() - x)*dir - (car.getBoundsWidth()/2 + getBoundsWidth()/2 + mySafeDriveDistance) > 0;
			clear = clear || (x - car.getX())*dir - (car.getBoundsWidth()/2 + getBoundsWidth()/2 + car.mySafeDriveDistance) > 0;

			if (clear) continue;

			// Example with dir +1: a car at 500 with width 100, this width 80 and a gap of 60 give
			// a span of 150. x = 450 fails both tests and becomes 350. Later cars in the sorted
			// list recheck the moved x.
			x = car.getX() - (car.getBoundsWidth()/2 + getBoundsWidth()/2 + mySafeDriveDistance)*dir;
		}

		return x;
	}

	protected void doUpdateCabinLight (DisplayObject cabinMc) {
		cabinMc.setColorTransform(myAirLight);
	}

	protected void onTap (TouchInputEvent event) {
		super.onTap(event);

		// The stop request takes effect in tick, which stops the car once its speed nears zero.
		if (myState == 1) {
			myIsStopRequested = true;
			myRequestedStopDelayMs = (long)RandomUtils.randomFloatInRange(MANUAL_STOP_RANGE);
		}

		if (myState == 0) start(); else
		if (myState == 2) {
			// In state 2 a tap restarts the car only if it is not queued within its stop distance
			// behind a car that is also in state 2.
			boolean close = myPreviousCar != null && myPreviousCar.myState == 2;
			close = close && getDistance(myPreviousCar, this) <= mySafeStopDistance;

			if (!close) start();
		}
	}

	public void setBeaconOn (boolean isOn) {
		// Repeating the current value is a no-op.
		if (myIsBeaconOn == isOn) return;

		myIsBeaconOn = isOn;
		updateBeaconVisibility();
	}

	/**
	 * Clears any current POI first. It then keeps the new one only if it lies more than 50 scaled
	 * units ahead. Example: scale 1, dir +1 and screen x 100 give a threshold of 150; a POI at 140
	 * is dropped and one at 200 is kept.
	 */
	public void setPoi (StreetLocation poi) {
		float vectorScale = myLandscape.getVectorScale();

		myPoi = null;
		myPoiX = Float.NaN;

		if (poi == null) return;

		float dir = getDirectionSign();
		float x = getScreenX();

		x += 50*vectorScale*dir;

		if ((poi.x - x)*dir > 0) {
			myPoi = poi;
			myPoiX = poi.x;
		}
	}

	public void start () {
		super.start();

		// The car ahead is found again on every start, so the listener moves from the old car to
		// the new one.
		if (myPreviousCar != null) myPreviousCar.onStart.removeListener(onPreviousCarStart);

		myPreviousCar = findPreviousCar();

		if (myPreviousCar != null) myPreviousCar.onStart.add(onPreviousCarStart);
	}

	protected void stop () {
		// Clears any pending start. A caller that wants a delay must set it after stop, as tick
		// does.
		myIsStopRequested = false;
		myStartDelayMs = -1;

		super.stop();
	}

	public void tick (float ms) {
		super.tick(ms);

		float vectorScale = getLandscape().getVectorScale();

		switch(myState) {
		case 1:
			float screenX = getScreenX();
			float dir = getDirectionSign();

			float preferredSpeed = myPreferredSpeed;
			float preferredAcceleration = myPreferredAcceleration;

			// Obey requested stop
			if (myIsStopRequested) preferredSpeed = 0;

			if (!Float.isNaN(myPoiX)) {
				// Positive while the POI is still ahead. A negative value means it was passed, so
				// the car stops, clears it and dispatches onPoiStop. The return skips the
				// following and beacon logic for this tick.
				float distance = (myPoiX - screenX)*dir;

				if (distance < 0) {
					stop();
					myPoi = null;
					myPoiX = Float.NaN;

					handlePoiStop();
					return;
				}

				// Move or brake?
				float breakDistance = xSpeed*xSpeed/myPreferredAcceleration/2;

				if (breakDistance > distance) {
					preferredAcceleration = xSpeed*xSpeed/distance/2;
				}

				// Caps the car to a crawl instead of zero, so it still reaches distance < 0, which
				// is the only trigger for the POI stop.
				if (distance < breakDistance) preferredSpeed = Math.min(preferredSpeed, 0.01f*vectorScale);
			}

			boolean doStopHonkWhenIdle = false;

			if (myPreviousCar != null) {
				float distance = getDistance(myPreviousCar, this);
				float diffSpeed = xSpeed - myPreviousCar.xSpeed;
				// Uses the relative speed and the possibly raised acceleration from the POI step.
				float breakDistance = diffSpeed*diffSpeed/preferredAcceleration/2;

				// Inside the stop gap plus braking room, the car matches the speed of the car
				// ahead. If it is closing faster than it can brake in the room left beyond the
				// stop gap, the deceleration is raised to fit that room.
				if (distance <= mySafeStopDistance + breakDistance) {
					preferredSpeed = Math.min(preferredSpeed, myPreviousCar.xSpeed);

					if (diffSpeed > 0 && distance > mySafeStopDistance && breakDistance > distance - mySafeStopDistance) {
						preferredAcceleration = diffSpeed*diffSpeed/(distance - mySafeStopDistance)/2;
					}

					// Set only when this car cannot speed up and the car ahead is in state 2, so
					// it stops and later honks.
					doStopHonkWhenIdle = preferredSpeed <= xSpeed && myPreviousCar.myState == 2;
				}
			}

			tickSpeed(ms, preferredSpeed, preferredAcceleration);
			tickMotion(ms);

			// Near-zero speed is the only point where a moving car switches to stopped.
			if (Math.abs(xSpeed) < 0.0001f*vectorScale) {
				if (myIsStopRequested) {
					stop();
					// Set after stop(), which resets the delay to -1.
					myStartDelayMs = myRequestedStopDelayMs;
				} else
				if (doStopHonkWhenIdle) {
					// A countdown in ms, scaled by the vector scale, before the honk in state 2.
					myPreviousCarStopHonkToleranceMs = (long)((1000 + Math.random()*5)*vectorScale);
					stop();
				}
			}

			break;

		case 2:
			if (myPreviousCarStopHonkToleranceMs != -1) {
				myPreviousCarStopHonkToleranceMs -= ms;

				if (myPreviousCarStopHonkToleranceMs < 0) {
					myPreviousCarStopHonkToleranceMs = -1;
					honk();
				}
			}

			// With no delay, the car stays in state 2 until a tap or the car ahead starts.
			if (myStartDelayMs == -1) break;

			myStartDelayMs -= ms;

			if (myStartDelayMs < 0) {
				myStartDelayMs = -1;
				start();
			}

			break;
		}

		// The beacon animation runs only while the beacon is shown.
		if (myBeaconLight != null && myBeaconLight.isVisible()) myBeaconLight.tick(ms);
	}

	protected void updateBeaconLight () {
		if (myBeaconLight != null) {
			// The beacon follows the ambient air light by copying its matrix into the beacon color
			// transform.
			ColorMatrix.copyMatrix(myAirLight, myBeaconLight.ctv);
			myBeaconLight.ctvUpdated();
		}
	}

	protected void updateBeaconVisibility () {
		if (myBeaconLight == null) return;

		myBeaconLight.setVisible(myIsBeaconOn);

		if (myIsBeaconOn) updateBeaconLight();
	}

	protected void updateLight () {
		super.updateLight();

		// Update cabin

		DisplayObject cabinMc = getContainer().getChildByName("cabin");

		if (cabinMc != null) {
			doUpdateCabinLight(cabinMc);
		}

		// Update flasher

		DisplayObject flasherMc = getContainer().getChildByName("flasher");

		if (flasherMc != null && flasherMc.isVisible()) {
			DisplayObject flasherBody = null, flasherLamp = null;

			if (flasherMc instanceof DisplayContainer) {
				DisplayContainer flasherContainer = (DisplayContainer)flasherMc;

				flasherBody = flasherContainer.getChildByName("body");
				flasherLamp = flasherContainer.getChildByName("lamp");
			}

			// A flasher without a body child is tinted as a whole.
			if (flasherBody == null) flasherBody = flasherMc;

			if (flasherBody != null) {
				flasherBody.setColorTransform(myLight);
			}

			if (flasherLamp != null) {
				float[] lampTransform = myAirLight;

				// Tint the lamp with the flasher color under the current light
				if (myFlasherColor != -1) {
					// The flasher color goes into the temp matrix, which is then multiplied by the
					// light, so the lamp dims with the scene.
					lampTransform = myTempColorTransform;
					ColorMatrix.setRgbOnly(lampTransform, myFlasherColor);
					ColorMatrix.multiplyMatrices(myTempColorTransform, myLight);
				}

				flasherLamp.setColorTransform(lampTransform);
			}
		}

		if (myBeaconLight != null) updateBeaconLight();
	}
}
