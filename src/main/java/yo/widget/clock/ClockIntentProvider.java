/*
 * Supplies the clock widget's configuration tap action by asking the controller for a fresh
 * pending intent on each build.
 */
package yo.widget.clock;

import android.app.PendingIntent;

import yo.widget.PendingIntentBuilder;

class ClockIntentProvider implements PendingIntentBuilder {
    final ClockWidgetController controller;

    ClockIntentProvider(ClockWidgetController clockWidgetController) {
        this.controller = clockWidgetController;
    }

    @Override
    public PendingIntent build() {
        // Delegates fully to the controller, so the target depends on its current widget id and
        // settings.
        return this.controller.createConfigPendingIntent();
    }
}
