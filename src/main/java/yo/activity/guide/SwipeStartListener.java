/*
 * Event listener that asks the HUD swipe tutorial controller to recompute its visibility each time
 * the event it is attached to fires.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * While the user drags the weather panel the finger is hidden; it comes back when the drag ends.
 */
class SwipeStartListener implements EventListener {
    final TutorialHudSwipeController controller;

    SwipeStartListener(TutorialHudSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event e) {
        controller.updateVisibility();
    }
}
