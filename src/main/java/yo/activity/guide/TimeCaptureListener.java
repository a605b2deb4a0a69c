/*
 * Handles the location holder's change signal during the swipe tutorial: hides the finger sprite
 * and records the moment's local time as the baseline that TimeSwipeTickListener measures swipes
 * against.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import rs.lib.time.Moment;

class TimeCaptureListener implements EventListener {
    final TutorialTimeSwipeController controller;

    TimeCaptureListener(TutorialTimeSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        controller.fingerSprite.setVisible(false);
        Moment m = controller.appController.getLocationHolder().getMomentModel().moment;
        controller.lastMomentTime = m.getLocalTimeMs();
    }
}
