/*
 * Calls TutorialTimeSwipeController.stop() on any event; repeat events are harmless because stop()
 * returns early once its animation timer is cleared.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class GuideStopListener implements EventListener {
    final TutorialTimeSwipeController controller;

    GuideStopListener(TutorialTimeSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        controller.stop();
    }
}
