/*
 * Walks a creature sideways. doStart puts its body on the "walk" animation of the "Profile"
 * armature, turns it toward any target X and listens for each finished animation loop. doTick
 * moves X by xSpeed times elapsed and eases speed toward targetSpeed. The target check runs once
 * per loop, or once per tick when checkTargetOnTick is set. doFinish removes the loop listener
 * and, unless the script was cancelled, stops the body playing.
 */
package yo.lib.yogl.town.creature;

import dragonBones.Armature;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

public class ProfileWalkScript extends CreatureScript {
	private Armature myArmature;
	private EventListener onLoopComplete = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// controlPoint may end the script, so the running flag is checked again before
			// stepping.
			myCreature.controlPoint();
			if (!myIsRunning) return;
			onStep();
			if (!myIsRunning) return;
		}
	};
	public boolean checkTargetOnTick = false;
	/**
	 * NaN means there is no target, so the walk never ends by reaching a point.
	 */
	private float myTargetX = Float.NaN;
	public ProfileWalkScript(Creature creature) {
		super(creature);
	}
	
	public void setTargetX(float x) {
		myTargetX = x;
	}
	
	private void checkTargetX() {
		if (Float.isNaN(myTargetX)) return;
		// Direction 1 walks toward smaller X. Once X passes the target it snaps onto the target
		// and finishes.
		if (myCreature.getDirection() == 1) {
			if (myCreature.getX() < myTargetX) {
				myCreature.setX(myTargetX);
				finish();
			}
		} else {
			if (myCreature.getX() > myTargetX) {
				myCreature.setX(myTargetX);
				finish();
			}
		}
	}
	
	private void onStep() {
		if (checkTargetOnTick) return;
		checkTargetX();
	}
	
	@Override
	protected void doFinish() {
		myArmature.removeEventListener("loopComplete", onLoopComplete);
		if (isCancelled()) return;
		myCreature.getBody().setPlay(false);
	}

	@Override
	protected void doPlay(boolean value) {
		if (myCreature.isDisposed()) return;
		myCreature.getBody().setPlay(value);
	}

	@Override
	protected void doStart() {
		myCreature.getBody().setAnimationName("walk");
		myArmature = myCreature.getBody().selectArmature("Profile");
		// A target equal to the current X gives direction 1.
		if (!Float.isNaN(myTargetX)) myCreature.setDirection((myTargetX > myCreature.getX()) ? 2 : 1);
		myCreature.updateXSpeed();
		myCreature.getBody().startAnimation();
		myCreature.getBody().setPlay(isPlay());
		myArmature.addEventListener("loopComplete", onLoopComplete);
	}

	@Override
	protected void doTick(float elapsed) {
		myCreature.setX(myCreature.getX() + myCreature.xSpeed * elapsed);
		if (!Float.isNaN(myCreature.targetSpeed)) {
			float a = myCreature.getSpeed() < myCreature.targetSpeed ? myCreature.acceleration : -myCreature.acceleration;
			a *= elapsed;
			float d = myCreature.targetSpeed - (myCreature.getSpeed() + a);
			// d*a is positive only while this step stays short of targetSpeed. Example: speed 10,
			// target 12, acceleration 4, elapsed 0.25 gives a=1 and d=1, so speed becomes 11. On
			// the next tick d=0, so speed snaps to 12 and targetSpeed is cleared.
			if (d * a > 0) {
				myCreature.setSpeed(myCreature.getSpeed() + a);
			} else {
				myCreature.setSpeed(myCreature.targetSpeed);
				myCreature.targetSpeed = Float.NaN;
			}
			myCreature.updateXSpeed();
		}
		if (checkTargetOnTick) checkTargetX();
	}
	
}
