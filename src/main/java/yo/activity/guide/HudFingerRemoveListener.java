/*
 * Reacts to folder actions. Only when the tutorial started in the HUD-shown state and is now in
 * the tap-temperature state, it removes the hint from its parent and nulls it, so later updates
 * skip the hint.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class HudFingerRemoveListener implements EventListener {
    final TutorialHudSwipeController controller;
    HudFingerRemoveListener(TutorialHudSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event e) {
        if (controller.state != controller.STATE_TAP_TEMPERATURE || controller.previousState != controller.STATE_HUD_SHOWN) {
            return;
        }
        if (controller.hint != null) {
            controller.hint.parent.removeChild(controller.hint);
            controller.hint = null;
        }
    }
}
