/*
 * Event listener that hands every event it receives to the live button controller, which then
 * recomputes whether the live button should show.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ButtonVisibilityListener implements EventListener {
    final LiveButtonController controller;

    ButtonVisibilityListener(LiveButtonController c) {
        this.controller = c;
    }

    @Override
    public void onEvent(Event event) {
        this.controller.updateVisibility();
    }
}
