/*
 * Runs one lightning bolt as a chain of one-shot timers: start delay, flash, then the rest of its
 * lifetime. One listener steps myPhase from 0 to 2, firing the sound and callbacks on the way.
 * finish() runs once, whether reached by the timers or by dispose(). For example, delay 500, flash
 * 200 and lifetime 1000 flash from 500 to 700 ms and finish at 1500 ms.
 */
package yo.lib.yogl.stage.model.thunder;

import app.audio.SoundPoolPlayer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.util.Timer;

/**
 * One lightning bolt: after its start delay it flashes for the flash duration (its sound plays
 * then), and it finishes when its lifetime, counted from the start, is over.
 */
public class Thunderbolt {
	public interface Callback {
		void run(Thunderbolt bolt);
	}

	/**
	 * Shared counter behind myUin, so ids run "1", "2", ... in creation order within the process.
	 */
	private static int ourUin = 0;

	public float pan = 0;
	public SoundPoolPlayer.Entry sound;
	public Callback onFlashStart;
	public Callback onFlashEnd;
	public Callback onFinish;

	private final String myUin;
	/**
	 * Stored and returned by getPower(); the timing here does not use it.
	 */
	private final float myPower;
	private final long myStartDelay;
	private final long myLifetime;
	private final long myFlashDuration;
	private boolean myIsFlash = false;
	private boolean myIsFinished = false;
	private Timer myTimer;
	/**
	 * 0 waits for the flash, 1 flashes, 2 waits for the finish.
	 */
	private int myPhase = 0;

	private EventListener onTimer = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (myPhase == 0) {
				myPhase = 1;
				myIsFlash = true;
				if (sound != null) sound.play();
				if (onFlashStart != null) onFlashStart.run(Thunderbolt.this);
				schedule(myFlashDuration);
			} else if (myPhase == 1) {
				myPhase = 2;
				myIsFlash = false;
				if (onFlashEnd != null) onFlashEnd.run(Thunderbolt.this);
				// The wait is the lifetime minus the flash, so lifetime runs from flash start; a
				// flash longer than the lifetime gives 0, raised to 1 ms by schedule().
				schedule(Math.max(0, myLifetime - myFlashDuration));
			} else {
				finish();
			}
		}
	};

	public Thunderbolt(float power, long startDelay, long lifetime, long flashDuration) {
		myUin = String.valueOf(++ourUin);
		myPower = power;
		myStartDelay = startDelay;
		myLifetime = lifetime;
		myFlashDuration = flashDuration;
	}

	/**
	 * Each phase gets a one-shot timer of its own.
	 */
	private void schedule(long delay) {
		stopTimer();
		// A delay of at least 1 ms keeps a zero delay a real timer; the count of 1 makes it fire
		// once.
		myTimer = new Timer(Math.max(1, delay), 1);
		myTimer.dispatcher.add(onTimer);
		myTimer.start();
	}

	private void finish() {
		// Guards against calling onFinish twice when dispose() and the last timer both reach here.
		if (myIsFinished) return;
		myIsFinished = true;
		stopTimer();
		if (onFinish != null) onFinish.run(this);
	}

	private void stopTimer() {
		if (myTimer == null) return;
		myTimer.stop();
		// Removing the listener as well as stopping keeps an old timer from advancing the phase.
		myTimer.dispatcher.removeListener(onTimer);
		myTimer = null;
	}

	public void start() {
		// Must be called once to begin; without it no timer runs and no callback fires.
		schedule(myStartDelay);
	}

	/**
	 * Ends a running bolt at once; a bolt still flashing ends its flash first.
	 */
	public void dispose() {
		if (myIsFinished) return;
		if (myIsFlash) {
			myIsFlash = false;
			if (onFlashEnd != null) onFlashEnd.run(this);
		}
		finish();
	}

	public float getPower() {
		return myPower;
	}

	public String getUin() {
		return myUin;
	}

	public boolean isFlash() {
		return myIsFlash;
	}
}
