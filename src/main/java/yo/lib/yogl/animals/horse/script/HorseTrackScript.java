/*
 * Base of the horse scripts that play one clip track. playTrack selects the track on the horse's
 * track stack and wraps it in a TrackScript; when that completes while this script still runs, it
 * calls the subclass's onTrackComplete. Subclasses set myIsMoving before playing, and then each
 * tick shifts the horse's x along its direction. Play, pause and finish are passed on to the
 * current track.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.Direction;
import app.runtime.script.Script;
import app.ui.box.MovieClipPlayer;
import app.ui.box.TrackScript;

import yo.lib.yogl.animals.horse.Horse;

/**
 * Plays one track of the horse; subclasses say which and what happens at its end. While a
 * walking track plays the horse moves on at the walking speed.
 */
abstract class HorseTrackScript extends HorseScript {
	/**
	 * Walking speed, meters per second.
	 */
	static final float WALK_SPEED_MS = 1.2f;

	/**
	 * The track playing now, null between tracks; it is cleared by the finish listener and by
	 * doFinish.
	 */
	private TrackScript myTrackScript;
	protected boolean myIsMoving = false;

	private Script.FinishListener onTrackFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			myTrackScript = null;
			// A cancelled track, or a script that has stopped, must not advance the subclass.
			if (!myIsRunning || !script.isComplete()) return;
			onTrackComplete();
		}
	};

	HorseTrackScript(Horse horse) {
		super(horse);
	}

	protected void playTrack(String name, int repeatCount, int fps) {
		MovieClipPlayer player = getHorse().getTrackStack().selectTrackByName(name);
		if (player == null) {
			// no such track, the step is taken at once
			onTrackComplete();
			return;
		}
		player.setForward(true);
		// A rate given holds for this play only; other plays go at the clips' usual 30 frames a second.
		player.setFrameRate(fps > 0 ? fps : 30);
		TrackScript track = new TrackScript(player);
		track.setRepeatCount(repeatCount);
		track.onFinishCallback = onTrackFinish;
		myTrackScript = track;
		track.setPlay(isPlay());
		track.start();
	}

	/**
	 * @return the track of the leading leg given, by head position
	 */
	static String legTrack(Horse horse, int leg, String left, String right, String headDownLeft, String headDownRight) {
		if (horse.headDown) return leg == 1 ? headDownLeft : headDownRight;
		return leg == 1 ? left : right;
	}

	protected abstract void onTrackComplete();

	@Override
	protected void doTick(float dt) {
		if (!myIsMoving) return;
		Horse horse = getHorse();
		// dt is in ms. For example, with a direction sign of 1, vectorScale 1 and dt 1000, the
		// horse moves 1.2 * PIXELS_PER_METER pixels.
		float dx = Direction.sign(horse.getDirection()) * WALK_SPEED_MS * Horse.PIXELS_PER_METER * horse.vectorScale * dt / 1000;
		horse.setX(horse.getX() + dx);
	}

	@Override
	protected void doPlay(boolean isPlay) {
		if (myTrackScript != null) myTrackScript.setPlay(isPlay);
	}

	@Override
	protected void doFinish() {
		if (myTrackScript != null) {
			// The listener is detached before cancel so the cancelled track does not call back
			// into this script.
			myTrackScript.onFinishCallback = null;
			myTrackScript.cancel();
			myTrackScript = null;
		}
	}
}
