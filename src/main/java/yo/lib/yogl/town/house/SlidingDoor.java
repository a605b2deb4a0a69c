/*
 * Animates a display object as a door that opens by squashing its horizontal scale about a fixed
 * left or right edge. The angle, from min to max (0 to 180 by default), maps to scale x = -(angle
 * - 90) / 90. So 0 gives full width, 90 gives zero width and 180 gives a mirrored full width. open
 * and close set a target angle and start a 33 ms timer. Each tick moves the angle toward the
 * target at the set speed and rebuilds the custom transform. The instant variants jump straight to
 * the end angle.
 */
package yo.lib.yogl.town.house;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.display.DisplayObject;
import app.display.Matrices;
import app.display.MatrixUtil;
import app.display.Point2;

import app.ui.box.DisplayUtil;
import rs.lib.util.Timer;

public class SlidingDoor {

	public static final int LEFT = 1;
	public static final int RIGHT = 2;

	private float myAngle = 0;
	private float myTargetAngle = 0;
	private float myMaxAngle = 180;
	private float myMinAngle = 0;
	private DisplayObject myDob;
	/**
	 * At 540 degrees per second and a 33 ms tick, each step is 17.82 degrees, so a full 0 to 180
	 * swing takes 11 ticks.
	 */
	private float mySpeedAnglePerSecond = 180*3;

	private Timer myTimer;
	private Point2 myLocation;
	private Point2 mySize = new Point2();
	private int myPivotAxis = LEFT;

	public SlidingDoor() {
		this(null);
	}

	public SlidingDoor(DisplayObject dob) {
		super();
		selectDob(dob);
		myTimer = new Timer(33);
		myTimer.dispatcher.add(tick);
	}

	public void close() {
		if (myAngle <= myMinAngle) return;
		myTargetAngle = myMinAngle;
		myTimer.start();
	}

	public void dispose() {
		myTimer.dispatcher.removeListener(tick);
		myTimer.stop();
	}

	public void instantClose() {
		// The instant moves leave myTargetAngle as it was, so a timer that is still running keeps
		// moving toward its earlier target.
		if (myAngle == myMinAngle) return;
		myAngle = myMinAngle;
		update();
	}

	public void instantOpen() {
		if (myAngle == myMaxAngle) return;
		myAngle = myMaxAngle;
		update();
	}

	public boolean isOpen() {
		return myAngle > myMinAngle;
	}

	public void open() {
		if (myAngle >= myMaxAngle) return;
		myTargetAngle = myMaxAngle;
		myTimer.start();
	}

	public void setDob(DisplayObject dob) {
		if (myDob == dob) return;
		selectDob(dob);
		update();
	}

	public void setMaxAngle(float value) {
		if (myMaxAngle == value) return;
		myMaxAngle = value;
		update();
	}

	public void setMinAngle(float value) {
		if (myMinAngle == value) return;
		myMinAngle = value;
		update();
	}

	public void setPivotAxis(int value) {
		if (myPivotAxis == value) return;
		myPivotAxis = value;
		if (myDob == null) return;
		update();
	}

	/**
	 * Resuming with no animation pending is harmless: the next tick finds the angle equal to the
	 * target and stops the timer.
	 */
	public void setPlay(boolean value) {
		myTimer.setRunning(value);
	}

	public void setSpeedAnglePerSecond(float value) {
		if (mySpeedAnglePerSecond == value) return;
		mySpeedAnglePerSecond = value;
	}

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// The step uses the timer's nominal delay, not measured time. An overshoot is clamped
			// to the target and stops the timer.
			long ms = myTimer.getDelay();
			float delta = (ms * mySpeedAnglePerSecond) / 1000f;
			if (myTargetAngle > myAngle) {
				myAngle += delta;
				if (myAngle > myTargetAngle) {
					myTimer.stop();
					myAngle = myTargetAngle;
				}
			} else if (myTargetAngle < myAngle) {
				myAngle -= delta;
				if (myAngle < myTargetAngle) {
					myTimer.stop();
					myAngle = myTargetAngle;
				}
			} else {
				myTimer.stop();
			}
			update();
		}
	};

	/**
	 * Puts the previous object back at its saved position and size before taking the new one. It
	 * then resets the new object's custom transform and records its untransformed position and
	 * bounds, which update builds on.
	 */
	private void selectDob(DisplayObject value) {
		if (myDob == value) return;
		if (myDob != null) {
			myDob.setX(myLocation.x);
			myDob.setY(myLocation.y);
			DisplayUtil.setWidth(myDob, mySize.x);
			DisplayUtil.setHeight(myDob, mySize.y);
		}
		myDob = value;
		if (myDob == null) return;
		myDob.setCustomTransform(Matrices.identity3());
		myLocation = new Point2(myDob.getX(), myDob.getY());
		DisplayUtil.measureBounds(myDob, mySize);
	}

	private void update() {
		if (myDob == null) return;
		float[] t = myDob.getCustomTransform();
		// LEFT keeps the left edge at the saved x. RIGHT first shifts by minus the width so the
		// right edge stays at x plus width. In both cases the object's pivot is subtracted.
		// Example: an angle of 45 gives scale 0.5, a half-width door against the chosen edge.
		if (myPivotAxis == LEFT) {
			MatrixUtil.setIdentity(t);
			MatrixUtil.translate(t, 0, 0);
			MatrixUtil.scale(t, -((myAngle - 90)/90), 1);
			MatrixUtil.translate(t, myLocation.x - myDob.getPivotX(), myLocation.y - myDob.getPivotY());
		} else if (myPivotAxis == RIGHT) {
			MatrixUtil.setIdentity(t);
			MatrixUtil.translate(t, -mySize.x, 0);
			MatrixUtil.scale(t, -((myAngle - 90)/90), 1);
			MatrixUtil.translate(t, myLocation.x + mySize.x - myDob.getPivotX(), myLocation.y - myDob.getPivotY());
		}
		myDob.customTransformUpdated();
	}


}
