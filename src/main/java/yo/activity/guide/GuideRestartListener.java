/*
 * Locale-change listener for the tutorial: on each event it posts a RefreshRunnable to the GL
 * thread, so the refresh runs there rather than inside the notifier's call.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class GuideRestartListener implements EventListener {
    final TutorialTimeSwipeController controller;

    GuideRestartListener(TutorialTimeSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        controller.appController.glThread.post(new RefreshRunnable(this));
    }
}
