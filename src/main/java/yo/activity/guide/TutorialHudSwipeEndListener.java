/*
 * On each swipe end, refreshes finger visibility and then advances the tutorial. A hidden HUD in
 * the HUD-shown state, or a shown HUD in the tap state, switches state and hint. When that switch
 * would return to the state start chose, the user has done both actions and the tutorial finishes
 * instead.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TutorialHudSwipeEndListener implements EventListener {
    final TutorialHudSwipeController controller;

    TutorialHudSwipeEndListener(TutorialHudSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event e) {
        controller.updateVisibility();
        if (controller.state == controller.STATE_HUD_SHOWN) {
            if (!controller.hud.isHudShown()) {
                // Started in the tap state, the user has shown the HUD and now hidden it, so both
                // actions are complete.
                if (controller.previousState == controller.STATE_TAP_TEMPERATURE) {
                    controller.onSwipeDone();
                    return;
                }
                controller.state = controller.STATE_TAP_TEMPERATURE;
                float scale =  controller.appController.getStageHolder().getContainer().getKeyHandler().scale;
                // Puts the finger back to its base size, since the animated scaling applies only
                // in the HUD-shown state.
                controller.finger.setScaleX(controller.scale * scale);
                controller.finger.setScaleY(controller.scale * scale);
                controller.updateHint();
            }
        } else if (controller.state == controller.STATE_TAP_TEMPERATURE) {
            if (controller.hud.isHudShown()) {
                if (controller.previousState == controller.STATE_HUD_SHOWN) {
                    controller.onSwipeDone();
                    return;
                }
                controller.state = controller.STATE_HUD_SHOWN;
                controller.updateVisibility();
                controller.animateFinger();
                controller.updateHint();
            }
        }
        // Skipped after onSwipeDone; for any other outcome it repositions the finger and hint for
        // the possibly new state.
        controller.update();
    }
}
