/*
 * Ends the landscape preview when Select is clicked.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Select keeps the previewed landscape: the preview ends with it on the stage.
 */
class SelectClickListener implements EventListener {
    final LandscapePreviewPanel panel;

    SelectClickListener(LandscapePreviewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onEvent(Event event) {
        // The flag is cleared before update so the panel sees the preview as ended.
        this.panel.hud.yoStage.landscapePreview = false;
        this.panel.update();
    }
}
