/*
 * Handles each tick of the HUD swipe tutorial's timer. In the HUD-shown state it advances the
 * finger animation, in the tap-temperature state it pulses the inspector folder's alpha, and in
 * any other state it does nothing.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class HudAlphaPulseListener implements EventListener {
    final TutorialHudSwipeController controller;

    HudAlphaPulseListener(TutorialHudSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event e) {
        if (controller.state == controller.STATE_HUD_SHOWN) {
            controller.animateFinger();
            return;
        }

        if (controller.state != controller.STATE_TAP_TEMPERATURE) {
            return;
        }


        long time = System.currentTimeMillis() % 1000;
        float t = (float)time / 1000;

        float min = 0.2f;
        float max = 1;
        float interval = max - min;

        // Triangle wave over each wall-clock second: alpha is 1.0 at t=0, 0.2 at t=0.5, and back
        // toward 1.0. For example, t=0.25 gives 0.25*0.8*2+0.2 = 0.6.
        float a = Math.abs(t - 0.5f) * interval * 2 + min;
        controller.folder.setAlpha(a);
    }
}
