/*
 * Ramps the sound manager's volume. doStart saves the current volume, sets it to zero and
 * schedules RampStep on the main looper. Each step sets the alarm volume times the elapsed
 * fraction of RAMP_MS and posts the next step STEP_MS later, until the fraction reaches 1. doStop
 * cancels the pending step and restores the saved volume.
 */
package yo.alarm;

import android.os.Handler;
import android.os.Looper;

import app.audio.SoundManager;

/**
 * Wakes with the landscape's own sounds: the scene's sound volume rises from silence to the alarm's
 * volume over a while; stopping gives the scene back its former volume.
 */
public class SoundAlarmProgram extends AlarmProgram {
	/** Time to reach the full alarm volume, ms. */
	static final long RAMP_MS = 30000;
	static final long STEP_MS = 1000;

	private final SoundManager soundManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable rampStep = new RampStep();
	private float formerVolume;
	private long startTime;

	public SoundAlarmProgram(SoundManager soundManager) {
		this.soundManager = soundManager;
	}

	@Override
	protected void doStart() {
		formerVolume = soundManager.getVolume();
		startTime = System.currentTimeMillis();
		soundManager.setVolume(0);
		handler.postDelayed(rampStep, STEP_MS);
	}

	@Override
	protected void doStop() {
		// The pending step is removed first, so that a late step cannot overwrite the restored
		// volume.
		handler.removeCallbacks(rampStep);
		soundManager.setVolume(formerVolume);
	}

	final void step() {
		// Progress is elapsed time over RAMP_MS, capped at 1. For example, 12000 ms in gives 0.4,
		// so with volume 0.5 the scene plays at 0.2.
		float progress = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) RAMP_MS);
		soundManager.setVolume(volume * progress);
		// Once full volume is reached, no further step is posted and the ramp ends by itself.
		if (progress < 1f) {
			handler.postDelayed(rampStep, STEP_MS);
		}
	}

	private class RampStep implements Runnable {
		@Override
		public void run() {
			step();
		}
	}
}
