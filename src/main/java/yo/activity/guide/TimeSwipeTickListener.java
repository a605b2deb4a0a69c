/*
 * Counts qualifying time swipes against the baseline from TimeCaptureListener. A forward jump of
 * two hours or more counts. The first one switches to the second-swipe hint, and the second either
 * moves to the live-button step or stops the tutorial if the moment is already live.
 */
package yo.activity.guide;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

class TimeSwipeTickListener implements EventListener {
    final TutorialTimeSwipeController controller;

    TimeSwipeTickListener(TutorialTimeSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        // Zero means no baseline has been captured yet.
        if (controller.lastMomentTime == 0) return;
        controller.fingerSprite.setVisible(true);
        Moment m = controller.appController.getLocationHolder().getMomentModel().moment;
        long diff = m.getLocalTimeMs() - controller.lastMomentTime;
        // at least two hours must have been swiped
        if (diff / TimeUtil.HOUR_MS < 2) return;
        if (controller.swipeCount == 0) {
            controller.state = TutorialTimeSwipeController.STATE_SECOND;
            controller.updateHint();
            controller.updateLayout();
        }
        controller.swipeCount += 1;
        if (controller.swipeCount >= 2) {
            // removeSwipeArrow also unsubscribes this listener, so this branch runs only once.
            if (!m.isLive()) {
                controller.removeSwipeArrow();
                controller.showLiveStep();
            } else {
                AppLog.warn("TutorialTimeSwipeController, live step missing");
                controller.stop();
            }
        }
    }
}
