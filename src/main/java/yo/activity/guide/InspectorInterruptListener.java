/*
 * Finish handler for the inspector tutorial. It cancels and clears the current guide, then starts
 * the rate guide if neither the rating nor the rate dialog has been seen. A null current guide is
 * logged as an error and ends the handling.
 */
package yo.activity.guide;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.storage.SettingsPrefs;

class InspectorInterruptListener implements EventListener {
	final GuideManager guide;
	
	InspectorInterruptListener(GuideManager guide) {
		this.guide = guide;
	}
	
	@Override
	public void onEvent(Event e) {
		if (guide.currentGuide == null) {
			AppLog.error("Inspector tutorial was interrupted");
			return;
		}
		
		guide.currentGuide.cancel();
		guide.currentGuide = null;
		// Unlike startGuide, the rate guide started here gets no guideFinishListener.
		if (!SettingsPrefs.isRatingSeen() && !SettingsPrefs.isRateDialogSeen()) {
			guide.currentGuide = new RateGuide(guide);
			guide.currentGuide.start();
		}
	}
}
