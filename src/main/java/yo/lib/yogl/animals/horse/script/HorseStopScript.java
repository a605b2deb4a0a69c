/*
 * Plays the stop track for the current leading leg. When it completes, it clears firstLeg to mark
 * the horse as standing and calls the horse's control point.
 */
package yo.lib.yogl.animals.horse.script;

import yo.lib.yogl.animals.horse.Horse;

/**
 * Brings the walking horse to a stand, feet together; a standing horse finishes at once.
 */
public class HorseStopScript extends HorseTrackScript {

	public HorseStopScript(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		Horse horse = getHorse();
		// Zero is the standing state, so there is nothing to stop.
		if (horse.firstLeg == 0) {
			finish();
			return;
		}
		myIsMoving = true;
		playTrack(legTrack(horse, horse.firstLeg, Horse.STOP_WALK_LEFT, Horse.STOP_WALK_RIGHT, Horse.STOP_WALK_HEAD_DOWN_LEFT, Horse.STOP_WALK_HEAD_DOWN_RIGHT), 1, 0);
	}

	@Override
	protected void onTrackComplete() {
		getHorse().firstLeg = 0;
		getHorse().controlPoint();
		finish();
	}
}
