/*
 * Launches a TimedGuide when its timer fires by setting launched before onLaunch(). It throws with
 * the guide's log if the guide is already launched.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TimerLaunchListener implements EventListener {
	final TimedGuide guide;

	TimerLaunchListener(TimedGuide guide) {
		this.guide = guide;
	}

	@Override
	public void onEvent(Event event) {
		if (guide.launched) {
			throw new IllegalStateException("Already launched, log...\n" + guide.log);
		}
		guide.launched = true;
		guide.onLaunch();
	}
}
