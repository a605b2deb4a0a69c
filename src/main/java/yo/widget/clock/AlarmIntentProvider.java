/*
 * Supplies the alarm tap action for the clock widget by asking the controller to build the pending
 * intent each time one is needed.
 */
package yo.widget.clock;

import android.app.PendingIntent;

import yo.widget.PendingIntentBuilder;

class AlarmIntentProvider implements PendingIntentBuilder {
    final ClockWidgetController controller;

    AlarmIntentProvider(ClockWidgetController clockWidgetController) {
        this.controller = clockWidgetController;
    }

    @Override
    public PendingIntent build() {
        // A new pending intent is requested on every build call, so the intent reflects the
        // controller's state at that moment.
        return this.controller.createAlarmPendingIntent();
    }
}
