/*
 * Forwards each event to TutorialTimeSwipeController.tick(); the controller registers it on its
 * animation timer, so every timer tick advances the tutorial animation.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class AnimationTickListener implements EventListener {
    final TutorialTimeSwipeController controller;

    AnimationTickListener(TutorialTimeSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        controller.tick();
    }
}
