/*
 * On moment changes, finishes the time-swipe tutorial once it is in STATE_LIVE and the current
 * moment is live.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class MomentListener implements EventListener {
	final TutorialTimeSwipeController owner;

	MomentListener(TutorialTimeSwipeController owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		if (owner.state == TutorialTimeSwipeController.STATE_LIVE && owner.appController.getLocationHolder().getMomentModel().moment.isLive()) {
			owner.finish();
		}
	}
}
