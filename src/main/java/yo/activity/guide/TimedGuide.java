/*
 * Base for guides that launch after a 5000 ms timer fires, or at once when autoLaunch is set. The
 * timer exists only while the guide is unlaunched and not paused: pausing drops it, resuming
 * recreates it and each view touch restarts it. When it fires, TimerLaunchListener marks the guide
 * launched and calls onLaunch(). log collects lifecycle calls for the error messages.
 */
package yo.activity.guide;

import android.support.annotation.NonNull;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import rs.lib.util.Timer;

public abstract class TimedGuide extends Guide {
	//True if guide is launched (live).
	boolean launched;
	public boolean autoLaunch;
	private Timer timer;
	private final EventListener timerListener = new TimerLaunchListener(this);
	String log = "";

	public TimedGuide(GuideManager controller) {
		super(controller);
	}

	@NonNull private Timer createTimer() {
		return new Timer(5000L, 1);
	}


	/**
	 * isTimerNeeded means no running timer. If it equals paused, the state already fits and
	 * nothing happens. Unpaused with no timer creates and starts one; paused with a running one
	 * stops and drops it.
	 */
	private void updateTimer() {
		boolean isTimerNeeded = timer == null || !timer.isRunning();
		boolean isPaused = paused;
		if (isPaused == isTimerNeeded) return;
		if (isTimerNeeded) {
			if (timer != null) throw new IllegalStateException("myTimer is already created");
			timer = createTimer();
			timer.dispatcher.add(timerListener);
			timer.start();
		}
		else {
			if (timer == null) return;
			timer.dispatcher.remove(timerListener);
			timer.stop();
			timer = null;
		}
	}

	protected abstract void onLaunch();

	@Override
	protected void doInit() {
	}

	@Override
	protected void doStart2() {
		log += "doStart(), paused=" + paused + "\n";
		// autoLaunch skips the timer entirely.
		if (autoLaunch) {
			launched = true;
			onLaunch();
		} else {
			updateTimer();
		}
	}

	/**
	 * Stops and drops the timer, if any.
	 */
	@Override
	protected void doFinish2() {
		log +=  "doFinish(), myTimer=" + timer + "\n";
		if (timer == null) return;
		timer.stop();
		timer.dispatcher.remove(timerListener);
		timer = null;
	}

	@Override
	protected void doPaused2() {
		log +=  "doPaused(), myTimer=" + timer + "\n";
		// Once launched, pause and resume no longer touch the timer.
		if (launched) return;
		updateTimer();
	}

	@Override
	protected void doResumed2() {
		log +=  "doResumed(), launched=" + launched + ", myTimer=" + timer + "\n";
		if (launched) return;
		updateTimer();
	}

	@Override
	protected void doViewTouch2() {
		log += "doViewTouch(), myTimer=" + timer + ", myIsLaunched=" + launched + ", paused=" + getController().isPaused() + "\n";
		// Touches are ignored after launch and while paused.
		if (launched || paused) return;
		if (timer == null) {
			if (AppLog.debugEnabled) {
				// Debug builds treat a missing timer as an error and report the lifecycle log;
				// other builds ignore the touch.
				throw new RuntimeException("myTimer is null. this=" + this + ", myIsDisposing=" + disposing + ", myIsCancelled=" + cancelled + ", myIsRunning=" + running + "\nlog..." + log );
			}
			return;
		}
		// Cancel then start restarts the countdown, so launch waits for 5000 ms without touches.
		timer.cancel();
		timer.start();
	}
}
