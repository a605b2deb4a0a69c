/*
 * Handles the end of the initial location search guide. It reads the cancelled flag, cancels the
 * guide and clears GuideManager's currentGuide. Only after a normal finish on a non-lite build
 * whose location tutorial is unseen does it start a TutorialGuide with skipDelay set.
 */
package yo.activity.guide;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.storage.SettingsPrefs;

class InitialLocationGuideFinishListener implements EventListener {
    final GuideManager guide;

    InitialLocationGuideFinishListener(GuideManager guide) {
        this.guide = guide;
    }

    @Override
    public void onEvent(Event event) {
        AppLog.debug("onInitialLocationSearchGuideFinish(), cancelled=" + guide.currentGuide.isCancelled());
        // The flag is read before cancel() runs on the same guide, so the decision reflects how
        // the guide ended.
        boolean isCancelled = guide.currentGuide.isCancelled();
        guide.currentGuide.cancel();
        guide.currentGuide = null;
        if(isCancelled) {
            return;
        }
        if (!DeviceConfig.isLite && !SettingsPrefs.isLocationGuideSeen()) {
            TutorialGuide tutorialGuide = new TutorialGuide(guide);
            tutorialGuide.skipDelay = true;
            guide.currentGuide = tutorialGuide;
            // When the tutorial finishes, the inspector tutorial is chained, matching the path in
            // startFirstGuide.
            guide.currentGuide.finishSignal.addListener(guide.inspectorListener);
            guide.currentGuide.start();
        }
    }
}
