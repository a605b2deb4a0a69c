/*
 * Plays the walk track once per step, using the head-down variant when the head is down. It counts
 * each step and calls the horse's control point after it. It finishes when the step count is
 * reached or when isTargetReached() returns true; subclasses override isTargetReached().
 */
package yo.lib.yogl.animals.horse.script;

import yo.lib.yogl.animals.horse.Horse;

/**
 * Walks a number of steps (-1: until cancelled), one walk cycle a step; the horse must have
 * started (HorseStartScript). Each step ends at a control point.
 */
public class HorseStepScript extends HorseTrackScript {
	private int myFps = 0;
	private int myStepCount = 1;
	private int myStepsDone = 0;

	public HorseStepScript(Horse horse) {
		super(horse);
	}

	public void setFps(int value) {
		myFps = value;
	}

	public void setStepCount(int value) {
		myStepCount = value;
	}

	public int getStepsDone() {
		return myStepsDone;
	}

	@Override
	protected void doStart() {
		// A count of zero finishes without moving. A count of -1 never passes the count test
		// below.
		if (myStepCount == 0) {
			finish();
			return;
		}
		myIsMoving = true;
		step();
	}

	private void step() {
		playTrack(getHorse().headDown ? Horse.WALK_HEAD_DOWN : Horse.WALK, 1, myFps);
	}

	@Override
	protected void onTrackComplete() {
		myStepsDone++;
		getHorse().controlPoint();
		// If this script stopped running during the control point, no further step is played.
		if (!myIsRunning) return;
		if (myStepCount != -1 && myStepsDone >= myStepCount || isTargetReached()) {
			finish();
			return;
		}
		step();
	}

	protected boolean isTargetReached() {
		return false;
	}
}
