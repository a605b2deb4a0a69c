/*
 * Turns the horse. A walking horse (non-zero firstLeg) is first stopped by a HorseStopScript
 * sub-script; then the turn track plays, the direction flips between 1 and 2, and the horse's
 * control point is called.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.script.Script;

import yo.lib.yogl.animals.horse.Horse;

/**
 * Turns the horse round: stops it if walking, plays the turn and then faces the other way.
 */
public class HorseTurnScript extends HorseTrackScript {

	private Script.FinishListener onStopFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			if (myIsRunning && script.isComplete()) turn();
		}
	};

	public HorseTurnScript(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		if (getHorse().firstLeg != 0) {
			runSubScript(new HorseStopScript(getHorse()), onStopFinish);
			return;
		}
		turn();
	}

	private void turn() {
		playTrack(Horse.TURN, 1, 0);
	}

	@Override
	protected void onTrackComplete() {
		Horse horse = getHorse();
		// Any direction other than 1 becomes 1.
		horse.setDirection(horse.getDirection() == 1 ? 2 : 1);
		getHorse().controlPoint();
		finish();
	}
}
