/*
 * Hides the test activity's splash view when the session's create signal fires.
 */
package yo.daydream;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SplashHideListener implements EventListener {
	final DreamTestActivity activity;

	SplashHideListener(DreamTestActivity a) {
		this.activity = a;
	}

	@Override
	public void onEvent(Event e) {
		activity.hideSplash();
	}
}
