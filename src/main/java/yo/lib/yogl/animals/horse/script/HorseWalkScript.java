/*
 * Builds a ScriptGroup and runs it as a sub-script: an optional HorseTurnScript, then
 * HorseStartScript, HorseStepScript and HorseStopScript. It finishes when the group completes.
 * Without a target the step script walks myStepCount steps. With a target it walks an unlimited
 * count and stops at the first step end where the horse is at or past the target x, measured in
 * parent or screen coordinates, whichever setter ran last.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.Direction;
import app.runtime.script.Script;
import app.runtime.script.ScriptGroup;

import yo.lib.yogl.animals.horse.Horse;

/**
 * Walks the horse: start, steps, stop. It walks a number of steps, or up to a target x (in the
 * horse's parent or on the screen), turning to it first when it lies behind.
 */
public class HorseWalkScript extends HorseScript {
	private int myStepCount = 1;
	/**
	 * NaN means no target; setTargetX and setTargetScreenX replace it.
	 */
	private float myTargetX = Float.NaN;
	private boolean myIsTargetScreen = false;

	private Script.FinishListener onWalkFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			if (myIsRunning && script.isComplete()) finish();
		}
	};

	public HorseWalkScript(Horse horse) {
		super(horse);
	}

	public void setStepCount(int value) {
		myStepCount = value;
	}

	public void setTargetX(float value) {
		myTargetX = value;
		myIsTargetScreen = false;
	}

	public void setTargetScreenX(float value) {
		myTargetX = value;
		myIsTargetScreen = true;
	}

	private float getHorseX() {
		Horse horse = getHorse();
		return myIsTargetScreen ? horse.getScreenX() : horse.getX();
	}

	/**
	 * @return 1 (left) or 2 (right) towards the target
	 */
	int findTargetDirection() {
		return myTargetX < getHorseX() ? 1 : 2;
	}

	@Override
	protected void doStart() {
		Horse horse = getHorse();
		ScriptGroup group = new ScriptGroup();
		boolean haveTarget = !Float.isNaN(myTargetX);
		if (haveTarget && findTargetDirection() != horse.getDirection()) {
			group.add(new HorseTurnScript(horse));
		}
		group.add(new HorseStartScript(horse));
		HorseStepScript steps = new HorseStepScript(horse) {
			@Override
			protected boolean isTargetReached() {
				if (Float.isNaN(myTargetX)) return false;
				// For example, target 100, horse at 120 and direction sign 1 give d = -20, so the
				// target counts as reached.
				float d = (myTargetX - getHorseX()) * Direction.sign(getHorse().getDirection());
				return d <= 0;
			}
		};
		steps.setStepCount(haveTarget ? -1 : myStepCount);
		group.add(steps);
		group.add(new HorseStopScript(horse));
		runSubScript(group, onWalkFinish);
	}
}
