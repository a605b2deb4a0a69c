/*
 * Applies each step of TimeDebugController's tween and does nothing after dispose. Otherwise it
 * sets the moment live if a rewind is pending or the animated time is before local now, clears
 * rewindPending, applies the moment and fires the controller's dispatcher.
 */
package app.debug;

import lib.core.animation.Animator;
import lib.core.animation.AnimatorListenerAdapter;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

class TimeTickListener extends AnimatorListenerAdapter {
	final TimeDebugController controller;

	TimeTickListener (TimeDebugController controller) { super();
		this.controller = controller;
	}

	@Override
	public void onTimeChanged (Animator event) {
		if (controller.disposed) {
			return;
		}
		Moment moment = controller.app.getLocationHolder().getMomentModel().moment;
		long minTimeMs = TimeUtil.getLocalNow(moment.getTimeZone());
		if (controller.rewindPending || moment.getLocalTimeMs() < minTimeMs) moment.setLive();
		// Cleared on every tick, so a pending rewind forces live only on the first step after it
		// was set.
		controller.rewindPending = false;
		moment.apply();
		controller.dispatcher.dispatch(null);
	}
}
