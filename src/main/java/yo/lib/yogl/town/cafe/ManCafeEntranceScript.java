/*
 * Walks a man between the street and a cafe chair, using direction 3 for going in and 4 for coming
 * out. Each leg is a walk sub-script plus a 500-unit pause counted down in doTick, linked by
 * onWalkFinish and onPause. Going in ends by handing the man a ManCafeScript; coming out ends by
 * freeing the chair.
 */
package yo.lib.yogl.town.cafe;

import dragonBones.animation.Animation;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;

import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManScript;
import yo.lib.yogl.town.man.ManVerticalWalkScript;
import yo.lib.yogl.town.street.Street;

/**
 * Walks a man to the cafe chair or away from it
 */
public class ManCafeEntranceScript extends ManScript {
	private CafeChairLocation myLocation;
	private int myState;
	public static final int IDLE = 0;
	public static final int WALK = 1;
	public static final int PAUSE = 2;
	private Script myWalkScript;
	/**
	 * A value of -1 means no pause is running.
	 */
	private long myPauseTimer = -1;
	// 3 - going to the chair, 4 - leaving the chair
	private int myDirection;
	/**
	 * The listener detaches itself first because the next leg adds it again to a new walk script.
	 * A cancelled walk ends the leg with no further step.
	 */
	private EventListener onWalkFinish = new EventListener() {
		public void onEvent(Event event) {
			myWalkScript.onFinishSignal.removeListener(onWalkFinish);
			if (myWalkScript.isCancelled()) return;

			if (myDirection == 3) {

				myState = PAUSE;
				myPauseTimer = 500;

				myMan.getBody().selectArmature("Profile");
				Animation animation = myMan.getBody().getCurrentArmature().getAnimation();
				myMan.getBody().stopAnimation();
				animation.gotoAndStop("walk");
				myMan.setDirection(myLocation.direction);
			} else {
				if (!myLocation.isBusy()) {
					AppLog.error("ManCafeEntranceScript.onWalkFinish(), the chair is NOT busy");
				}
				myLocation.setBusy(false);
				myMan.setBigThreat(false);
				finish();
			}
		}
	};

	public ManCafeEntranceScript(Man man, CafeChairLocation location, int direction) {
		super(man);
		myLocation = location;
		myDirection = direction;
	}

	/**
	 * The chair is marked busy and becomes the man's street location before he starts walking, so
	 * it already reads as busy during the walk.
	 */
	protected void doStart() {
		if (myDirection == 3) {
			if (myLocation.isBusy()) {
				AppLog.error("ManCafeEntranceScript.doStart(), the chair is busy");
			}
			myLocation.setBusy(true);
			myMan.setBigThreat(true);
			myMan.streetLocation = myLocation;

			myMan.setDirection(myDirection);
			ManVerticalWalkScript walkScript = new ManVerticalWalkScript(myMan);
			walkScript.checkTargetOnTick = true;
			walkScript.setTargetX(myLocation.x);
			walkScript.setTargetZ(myLocation.z);
			myState = WALK;
			myWalkScript = walkScript;
			myWalkScript.onFinishSignal.add(onWalkFinish);
			runSubScript(walkScript);
		} else {
			// Going out, the man starts on the ground at the chair's x and z in the profile walk
			// pose and pauses before he walks.
			if (myDirection == 4) {
				myMan.setX(myLocation.x);
				myMan.setY(0);
				myMan.setZ(myLocation.z);

				myMan.getBody().selectArmature("Profile");
				Animation animation = myMan.getBody().getCurrentArmature().getAnimation();
				animation.gotoAndStop("walk");
				myState = PAUSE;
				myPauseTimer = 500;

			} else {
				AppLog.error("Unexpected man direction");
			}
		}
	}

	/**
	 * After the pause, going in snaps the man to the seat's screen position and ends; coming out
	 * walks him to the street's z1 at the chair's x.
	 */
	private void onPause() {
		if (myDirection == 3) {
			myMan.setScreenX(myLocation.seatX);
			myMan.setScreenY(myLocation.seatY);
			finish();
			return;
		}

		myMan.setDirection(4);

		// Back to nearest Z street
		myState = WALK;
		ManVerticalWalkScript walk = new ManVerticalWalkScript(myMan);
		myWalkScript =  walk;
		walk.checkTargetOnTick = true;
		walk.setTargetX(myLocation.x); // exit location x
		walk.setTargetZ(((Street)myLocation.road).z1);
		walk.onFinishSignal.add(onWalkFinish);
		runSubScript(walk);
	}

	/**
	 * The timer fires only once it drops below zero, so a timer at exactly zero waits one more
	 * tick.
	 */
	protected void doTick(float dt) {
		if (myPauseTimer != -1) {
			myPauseTimer -= dt;
			if (myPauseTimer < 0) {
				myPauseTimer = -1;
				onPause();
			}
		}
	}

	/**
	 * A cancelled script does not seat the man.
	 */
	protected void doFinish() {
		if (myIsCancelled) return;
		if (myDirection == 3) {
			ManCafeScript cafeScript = new ManCafeScript(myMan, myLocation);
			myMan.runScript(cafeScript);
		}
	}
}
