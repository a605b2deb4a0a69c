/*
 * Listens for the landscape hint closing and reposts itself to the guide's main handler. There, a
 * guide still at step 0, meaning the hint was not tapped, is cancelled.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The landscape button's hint closed; unless it was tapped (the landscapes open) the guide ends
 * there. Runs on the GL thread, so the end goes to the main thread.
 */
class HintDismissListener implements EventListener, Runnable {
    final LandscapesGuideBase guide;

    HintDismissListener(LandscapesGuideBase guide) {
        this.guide = guide;
    }

    @Override
    public void onEvent(Event e) {
        guide.mainHandler.post(this);
    }

    @Override
    public void run() {
        if (guide.step == 0) {
            guide.cancel();
        }
    }
}
