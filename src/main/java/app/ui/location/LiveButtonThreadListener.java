/*
 * Locale change listener: instead of touching the button from the notifying thread, it posts a
 * task to the hud's thread controller that retranslates the live label.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LiveButtonThreadListener implements EventListener {
    final LiveButtonController controller;

    LiveButtonThreadListener(LiveButtonController c) {
        this.controller = c;
    }

    @Override
    public void onEvent(Event event) {
        this.controller.app.getThreadController().post(new LiveButtonRefreshTask(this));
    }
}
