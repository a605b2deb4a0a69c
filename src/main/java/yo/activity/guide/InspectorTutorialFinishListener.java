/*
 * Finish handler for the location TutorialGuide. It records whether the guide was cancelled, then
 * cancels and clears currentGuide. After a normal finish it starts the inspector tutorial, unless
 * settings or tutorial flags mark it seen or it was already started, and wires its finish to
 * inspectorInterruptListener.
 */
package yo.activity.guide;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.storage.SettingsPrefs;
import yo.host.config.storage.TutorialFlags;

class InspectorTutorialFinishListener implements EventListener {
	final GuideManager guide;
	
	InspectorTutorialFinishListener(GuideManager guide) {
		this.guide = guide;
	}
	
	@Override
	public void onEvent(Event event) {
		// There is no null check here, so currentGuide must still hold the finished guide when
		// this fires.
		boolean isCancelled = guide.currentGuide.isCancelled();
		guide.currentGuide.cancel();
		guide.currentGuide = null;
		if (isCancelled) {
			return;
		}
		if (SettingsPrefs.isInspectorGuideSeen() || TutorialFlags.isInspectorShown()) {
			return;
		}
		// inspectorStarted keeps the inspector tutorial to one start per GuideManager, shared with
		// the startFirstGuide path.
		if (guide.inspectorStarted) {
			AppLog.warn("Inspector Turorial was already started");
			return;
		}
		guide.inspectorStarted = true;
		guide.currentGuide = new GuideManager.InspectorTutorialGuide(guide);
		guide.currentGuide.finishSignal.addListener(guide.inspectorInterruptListener);
		guide.currentGuide.start();
	}
}
