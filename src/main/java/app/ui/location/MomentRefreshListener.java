package app.ui.location;

import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Live button click: refreshes the overlay, rewinds the time to now, and on desktop moves focus to the bar.
 */
class MomentRefreshListener implements EventListener {
    final LiveButtonController controller;

    MomentRefreshListener(LiveButtonController c) {
        this.controller = c;
    }

    @Override
    public void onEvent(Event e) {
        this.controller.app.getApp().getStageHolder().debugView.getOverlay().refresh();
        this.controller.app.getApp().getRenderHolder().resetToNow();
        // Focus goes to the bar because the live button is about to hide and lose its focus.
        if (DeviceConfig.isDesktop && this.controller.liveButton.isFocused()) {
            this.controller.app.getForecastControls().getBar().setFocused(true);
        }

    }
}
