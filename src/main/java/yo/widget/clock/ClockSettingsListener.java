/*
 * Reacts to an app settings change by recomputing the clock widget's sizes and then redrawing it.
 */
package yo.widget.clock;

import android.os.Bundle;

import yo.host.AppHost;

class ClockSettingsListener implements AppHost.SettingsChangeListener {
    final ClockWidgetController controller;

    ClockSettingsListener(ClockWidgetController clockWidgetController) {
        this.controller = clockWidgetController;
    }

    @Override
    public void onSettingsChanged(boolean isPortrait) {
        Bundle options = this.controller.getAppWidgetOptions();
        // Sizes are applied before update so the redraw uses the current widget options rather
        // than the old layout.
        this.controller.applySizes(options);
        this.controller.update();
    }
}
