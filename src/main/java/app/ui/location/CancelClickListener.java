/*
 * Hands back navigation to the landscape manager, then updates the panel.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Cancel ends the preview: the location's own landscape comes back.
 */
class CancelClickListener implements EventListener {
    final LandscapePreviewPanel panel;

    CancelClickListener(LandscapePreviewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onEvent(Event event) {
        this.panel.hud.controller.getLandscapeManager().onBackPressed();
        // The update comes second so the panel reads the manager's new state.
        this.panel.update();
    }
}
