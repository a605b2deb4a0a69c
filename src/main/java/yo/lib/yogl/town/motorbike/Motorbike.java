/*
 * Adds optional rider figures to a vehicle and moves it while it is in state 1. Subclasses must
 * set the two sit points in their constructors, because selectDriver and selectPassenger read them
 * to place each rider as a child. Tapping cycles the preferred speed, and disposal releases the
 * riders before the vehicle itself.
 */
package yo.lib.yogl.town.motorbike;

import app.display.Point2;
import app.display.TouchInputEvent;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.Vehicle;
import yo.lib.yogl.town.car.CarColor;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.street.StreetLife;

public class Motorbike extends Vehicle {
	private Man myDriver;
	private Man myPassenger;
	/**
	 * Null until a subclass constructor assigns them; selecting a rider before that throws a
	 * NullPointerException.
	 */
	protected Point2 myDriverSitPoint, myPassengerSitPoint;
	private int myTapCount = 0;

	public Motorbike(StreetLife streetLife, String symbolName) {
		super(streetLife, symbolName, 0.35f);
	}

	@Override
	public void doDispose() {
		// Riders are children of this bike, so they are disposed here before the vehicle's own
		// disposal runs.
		if (myDriver != null) {
			myDriver.dispose();
			myDriver = null;
		}
		if (myPassenger != null) {
			myPassenger.dispose();
			myPassenger = null;
		}
		// This calls doDispose rather than dispose on the superclass.
		super.doDispose();
	}

	@Override
	protected void onTap(TouchInputEvent event) {
		super.onTap(event);

		float preferredSpeed = xSpeed;
		// The three conditions give a cycle over taps of half, half, then four times xSpeed: with
		// xSpeed 0.1 the preferred speed becomes 0.05, 0.05, 0.4, then repeats.
		preferredSpeed = myTapCount % 3 == 0 ? preferredSpeed / 2 : preferredSpeed;
		preferredSpeed = myTapCount % 3 == 1 ? xSpeed / 2 : preferredSpeed;
		preferredSpeed = myTapCount % 3 == 2 ? xSpeed * 4 : preferredSpeed;
		myPreferredSpeed = preferredSpeed;
		myTapCount++;
	}

	@Override
	public void randomise() {
		super.randomise();
		// A color is picked only when the superclass left none (-1).
		if (myColor == -1) myColor = RandomUtils.pickInt(CarColor.BUG);
	}

	public void selectDriver(Man man) {
		// Re-selecting the same man is a no-op; a different man replaces and disposes the current
		// one.
		if (myDriver == man) return;
		if (myDriver != null) myDriver.dispose();
		myDriver = man;
        myDriver.setX(myDriverSitPoint.x);
        myDriver.setY(myDriverSitPoint.y);
		addChild(myDriver);
	}

	public void selectPassenger(Man man) {
		if (myPassenger == man) return;
		if (myPassenger != null) myPassenger.dispose();
		myPassenger = man;
        myPassenger.setX(myPassengerSitPoint.x);
        myPassenger.setY(myPassengerSitPoint.y);
		addChild(myPassenger);
	}

	@Override
	public void tick(float deltaTime) {
		super.tick(deltaTime);
		// Only state 1 updates speed and position; in any other state the bike does not move here.
		if (myState == 0) return;

		if (myState == 1) {
			tickSpeed(deltaTime, myPreferredSpeed, myPreferredAcceleration);
			tickMotion(deltaTime);
		}
	}
}
