/*
 * Moves the location's moment to a chosen local time, animating jumps of an hour or more with a
 * 350 ms tween of the moment's localTimeMs. TimeTickListener applies each animation step and fires
 * dispatcher. resetToNow marks a pending rewind so the moment ends live, and any target earlier
 * than the zone's local now is treated as live.
 */
package app.debug;

import app.MainAppController;
import lib.core.animation.Animator;
import lib.core.animation.PropertyAnimator;
import app.runtime.event.Signal;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;

public class TimeDebugController {
	MainAppController app;
	private Animator.AnimatorListener timeListener =  new TimeTickListener(this);
	public Signal dispatcher = new Signal();
	private PropertyAnimator timer;
	boolean rewindPending = false;
	boolean disposed;
	
	public TimeDebugController (MainAppController app) { super();
		this.app = app;
		// The animator writes straight into the shared moment's localTimeMs property.
		this.timer = PropertyAnimator.ofFloat(this.app.getLocationHolder().getMomentModel().moment, "localTimeMs");
		this.timer.setInterpolator(ActivityUtil.createInterpolator(app.getContext()));
		this.timer.addListener(this.timeListener);
	}

	public void resetToNow () {
		Moment moment = this.app.getLocationHolder().getMomentModel().moment;
		// Already live means there is nothing to rewind; otherwise it dispatches once up front and
		// animates toward local now.
		if (moment.isLive()) return;
		dispatcher.dispatch(null);
		rewindPending = true;
		scheduleTimeChange(TimeUtil.getLocalNow(moment.getTimeZone()));
	}

	public boolean isRewindPending () {
		return rewindPending;
	}

	public void dispose () {
		disposed = true;
		timer.cancel();
		timer.removeListener(timeListener);
	}
	
	public void applyMoment (Moment moment) {
		if (moment.isLive()) {
			this.app.getLocationHolder().getMomentModel().moment.setLive();
		}
		else {
			applyTimeMs(moment.getLocalTimeMs());
		}
	}

	public void scheduleTimeChange (long timeMs) {
		if (this.timer.isRunning()) this.timer.cancel();
		Moment moment = this.app.getLocationHolder().getMomentModel().moment;
		// Counts whole hours of difference, truncated toward zero: 90 minutes gives 1 and 59
		// minutes gives 0.
		long delta = (timeMs - moment.getLocalTimeMs()) / TimeUtil.HOUR_MS;
		// Under an hour there is no tween: a pending rewind goes live directly instead of applying
		// the time.
		if (Math.abs(delta) < 1) {
			if (!this.rewindPending) {
				applyTimeMs(timeMs);
			} else {
				moment.setLive();
				this.rewindPending = false;
			}
			moment.apply();
			return;
		}
		long shiftHours = 12;
		// More than 12 hours away, it jumps to 12 hours short of the target so the tween covers
		// about 12 hours. A delta of 30 jumps to the target minus 12 h, and -30 to the target plus
		// 12 h.
		if (Math.abs(delta) > shiftHours) {
			if (delta < 0) {
				shiftHours = -shiftHours;
			}
			applyTimeMs(timeMs - (shiftHours * TimeUtil.HOUR_MS));
		}
		this.timer.setLongValues(new long[]{timeMs});
		this.timer.setDuration(350);
		this.timer.start();
	}

	public void applyTimeMs (long timeMs) {
		// Stopping the tween first means a direct set here also ends any animation in progress.
		this.timer.cancel();
		Moment moment = this.app.getLocationHolder().getMomentModel().moment;
		// A time before the zone's local now makes the moment live rather than setting a past
		// time.
		if (timeMs < TimeUtil.getLocalNow(moment.getTimeZone())) {
			moment.setLive();
		}
		else {
			moment.setLocalTimeMs(timeMs);
		}
	}
}
