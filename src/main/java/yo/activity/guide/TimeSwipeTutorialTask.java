/*
 * Calls the HUD swipe controller's update each time the event it is attached to fires, so the
 * placement follows every layout.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The HUD swipe tutorial's layout listener: after each layout the finger and hint are placed
 * again.
 */
class TimeSwipeTutorialTask implements EventListener {
    final TutorialHudSwipeController controller;

    TimeSwipeTutorialTask(TutorialHudSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event e) {
        controller.update();
    }
}
