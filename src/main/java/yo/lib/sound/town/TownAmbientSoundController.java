/*
 * Plays a looping town sound whose volume follows the sun. The constructor adds the streaming
 * sound to the context, listens for stage model changes and sets the first volume. Every change
 * reads the sun altitude and passes it through findVolume().
 */
package yo.lib.sound.town;

import app.audio.StreamingSound;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.sound.UniversalSoundContext;

/**
 * The hum of the town: a loop that is loud by day and quiet at night, following the stage model
 * by itself (its owner only makes and disposes it).
 */
public class TownAmbientSoundController {
	static final float DAY_VOLUME = 0.15f;
	static final float NIGHT_VOLUME = 0.04f;

	private final UniversalSoundContext mySoundContext;
	private final StreamingSound myPlayer;

	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};

	public TownAmbientSoundController(UniversalSoundContext soundContext) {
		this(soundContext, "yolib/town_loop_1");
	}

	protected TownAmbientSoundController(UniversalSoundContext soundContext, String soundPath) {
		mySoundContext = soundContext;
		myPlayer = new StreamingSound(soundContext.soundManager, soundPath);
		myPlayer.setLooping(true);
		soundContext.add(myPlayer);
		soundContext.stageModel.onChange.add(onStageModelChange);
		update();
	}

	/**
	 * Full volume with the sun above the horizon, night volume below -6 degrees, in between
	 * linear.
	 */
	static float findVolume(double sunElevation) {
		// An unknown elevation is treated as day.
		if (Double.isNaN(sunElevation)) return DAY_VOLUME;
		if (sunElevation >= 0) return DAY_VOLUME;
		if (sunElevation <= -6) return NIGHT_VOLUME;
		// For example, -3 degrees gives 0.04 + 0.11 * 3 / 6 = 0.095.
		return (float) (NIGHT_VOLUME + (DAY_VOLUME - NIGHT_VOLUME) * (sunElevation + 6) / 6);
	}

	private void update() {
		double elevation = mySoundContext.stageModel.momentModel.astro.sunMoonState.sunCoord.altitude;
		// Play is requested again on every update, so the loop starts with the first one.
		myPlayer.setPlayRequested(true);
		myPlayer.setVolume(findVolume(elevation));
	}

	public void dispose() {
		// Only the listener is removed; the player stays added to the sound context.
		mySoundContext.stageModel.onChange.remove(onStageModelChange);
	}
}
