/*
 * Re-runs TutorialTimeSwipeController.updateLayout() on each event; the controller registers it on
 * the HUD's after-layout signal, so the tutorial follows every HUD layout.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LayoutUpdateListener implements EventListener {
    final TutorialTimeSwipeController controller;

    LayoutUpdateListener(TutorialTimeSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        controller.updateLayout();
    }
}
