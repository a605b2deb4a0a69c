/*
 * start and stop guard against repeats with the running flag. Each also starts or cancels a
 * looping vibration when useVibration is set. Each then hands over to the subclass's doStart or
 * doStop.
 */
package yo.alarm;

import android.content.Context;
import android.os.Vibrator;

import yo.host.AppHost;

/**
 * How a ringing alarm wakes the user: the sound a subclass plays at the given volume, with the
 * phone vibrating in pulses when asked.
 */
public abstract class AlarmProgram {
	/**
	 * The vibrator waits 500 ms, then vibrates for 500 ms. Repeat index 0 loops the whole pattern
	 * until cancel.
	 */
	private static final long[] VIBRATE_PATTERN = {500, 500};

	public boolean useVibration;
	/** Volume the alarm reaches, 0..1. */
	public float volume = 1f;
	private boolean running;

	public void start() {
		// A second start while running does nothing, so doStart never runs twice without a doStop
		// between them.
		if (running) return;
		running = true;
		if (useVibration) {
			getVibrator().vibrate(VIBRATE_PATTERN, 0);
		}
		doStart();
	}

	public void stop() {
		if (!running) return;
		running = false;
		if (useVibration) {
			getVibrator().cancel();
		}
		doStop();
	}

	public boolean isRunning() {
		return running;
	}

	protected abstract void doStart();

	protected abstract void doStop();

	private static Vibrator getVibrator() {
		return (Vibrator) AppHost.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
}
