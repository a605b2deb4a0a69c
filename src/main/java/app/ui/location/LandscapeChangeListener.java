/*
 * Passes any landscape change event to the preview panel's update.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * A landscape change on the stage shows or hides the preview panel.
 */
class LandscapeChangeListener implements EventListener {
    final LandscapePreviewPanel panel;

    LandscapeChangeListener(LandscapePreviewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onEvent(Event event) {
        this.panel.update();
    }
}
