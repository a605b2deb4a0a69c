/*
 * Plays the start-walk track for the left leading leg, picked by head position, while the horse
 * moves on; when the track completes it sets firstLeg to 1 so the step and stop scripts see a
 * walking horse.
 */
package yo.lib.yogl.animals.horse.script;

import yo.lib.yogl.animals.horse.Horse;

/**
 * Sets the standing horse going: the first step, left leg first. A horse already walking goes
 * on at once.
 */
public class HorseStartScript extends HorseTrackScript {
	private static final int FIRST_LEG = 1;

	public HorseStartScript(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		Horse horse = getHorse();
		// A non-zero firstLeg means the horse already walks, so there is nothing to start.
		if (horse.firstLeg != 0) {
			finish();
			return;
		}
		myIsMoving = true;
		playTrack(legTrack(horse, FIRST_LEG, Horse.START_WALK_LEFT, Horse.START_WALK_RIGHT, Horse.START_WALK_HEAD_DOWN_LEFT, Horse.START_WALK_HEAD_DOWN_RIGHT), 1, 0);
	}

	@Override
	protected void onTrackComplete() {
		getHorse().firstLeg = FIRST_LEG;
		finish();
	}
}
