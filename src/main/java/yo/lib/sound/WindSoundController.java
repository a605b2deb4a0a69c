/*
 * Plays one looping wind sound whose volume follows the live wind speed. update, run after the
 * shared context has been refreshed, picks the loop to use, stops any previously selected loop and
 * requests playback. The wind model's change events then call updateVolume, which maps the squared
 * wind speed onto a volume range. Volume changes are ignored until update has first set the volume
 * factor.
 */
package yo.lib.sound;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.audio.SoundEffect;

import rs.lib.util.MathUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.stage.util.DynamicWindModel;

public class WindSoundController {
	private UniversalSoundContext mySoundContext;
	private SoundEffect myCleanWindLoop;
	private SoundEffect myWindLoop;
	private DynamicWindModel myWindModel;
	
	public boolean leavesSupport = true;
	/**
	 * NaN means update has not run yet; updateVolume returns early while it holds this value.
	 */
	private float myWindVolumeFactor = Float.NaN;
	
	public WindSoundController (UniversalSoundContext context, DynamicWindModel windModel) {
		mySoundContext = context;
		myWindModel = windModel;
		myCleanWindLoop = new SoundEffect(context.soundManager, "yolib/wind_loop_1.ogg");
		myCleanWindLoop.priority = 5;
		context.add(myCleanWindLoop);
		
		myWindModel.onChange.add(onWindSpeedChange);
	}
	

	private EventListener onWindSpeedChange = new EventListener() {
		
		@Override
		public void onEvent (Event event) {
			updateVolume();
		}
	};
	
	private void updateVolume () {
		float value = myWindVolumeFactor;
		if (Float.isNaN(value)) return;
		SoundEffect soundEffect = myWindLoop;
		float soundLoad = myWindModel.getSpeed();
		// Squaring makes loudness grow with the square of wind speed; values are clamped onto
		// 0.08–1 over 4–400, so a speed of 2 gives 4 and the lowest volume, and 20 gives 400 and
		// full volume.
		soundLoad *= soundLoad;
		soundLoad = Math.abs(soundLoad);
		soundLoad = MathUtils.interpolate(soundLoad, 4f, 400f, 0.08f, 1);
		soundEffect.setVolume(soundLoad * value);
	}
	
	public void dispose () {
		myWindModel.onChange.remove(onWindSpeedChange);
	}

	public void update () {
		UniversalSoundContext c = mySoundContext;
		boolean isLeaves = !SeasonMap.SEASON_WINTER.equals(c.seasonId) && !SeasonMap.SEASON_NAKED.equals(c.seasonId);
		
		SoundEffect windLoop = myCleanWindLoop;
		myWindVolumeFactor = 1;
		boolean play = !Float.isNaN(myWindVolumeFactor);
		
		// A replaced loop gets its play request withdrawn, so two wind loops never play at once.
		if (myWindLoop != windLoop) {
			SoundEffect soundEffect = myWindLoop;
			if (soundEffect != null) {
				soundEffect.setPlayRequested(false);
			}
			myWindLoop = windLoop;
		}
		
		windLoop.setPlayRequested(play);
	
		if (play) updateVolume();		
	}
}
