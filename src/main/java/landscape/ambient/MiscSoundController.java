/*
 * Owns one looping rain stream registered with the sound context; update maps the context's rain
 * intensity to a volume and requests or stops playback.
 */
package landscape.ambient;

import app.audio.StreamingSound;

import yo.lib.sound.MultiSoundController;
import yo.lib.sound.UniversalSoundContext;

/**
 * The village's weather sounds: rain on the roof, louder the heavier the rain.
 */
public class MiscSoundController extends MultiSoundController {
	private final StreamingSound myRainPlayer;

	public MiscSoundController(UniversalSoundContext soundContext) {
		super(soundContext);
		StreamingSound sound = new StreamingSound(soundContext.soundManager, "yolib/rain_loop_1");
		sound.setLooping(true);
		myRainPlayer = sound;
		mySoundContext.add(myRainPlayer);
	}

	static float findRainVolume(String intensity) {
		// Null means no rain and silence.
		if (intensity == null) return 0;
		switch (intensity) {
			case "light": return 0.1f;
			case "heavy": return 0.5f;
			// Any intensity other than "light" or "heavy" plays at the middle volume, 0.25.
			default: return 0.25f;
		}
	}

	public void update() {
		float volume = findRainVolume(mySoundContext.rainIntensity);
		myRainPlayer.setPlayRequested(volume > 0);
		// The volume is set only while playing, so stopping leaves the last volume in place.
		if (volume > 0) myRainPlayer.setVolume(volume);
	}
}
