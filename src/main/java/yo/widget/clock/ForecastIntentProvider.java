/*
 * Creates the pending intent for tapping a forecast cell: the controller builds an intent for the
 * part of day, adds time extras for the moment, and wraps it for this widget's id.
 */
package yo.widget.clock;

import android.app.PendingIntent;
import android.content.Intent;

import yo.lib.model.location.LocationInfo;
import yo.widget.forecast.PendingIntentProvider;

class ForecastIntentProvider implements PendingIntentProvider {
    final ClockWidgetController controller;

    ForecastIntentProvider(ClockWidgetController clockWidgetController) {
        this.controller = clockWidgetController;
    }

    @Override
    public PendingIntent create(int partOfDay, boolean control, LocationInfo info, long moment) {
        Intent intent = this.controller.createIntent(control, partOfDay);
        // The moment is stored on the intent so the opened screen shows the tapped cell's time.
        this.controller.putTimeExtras(intent, moment);
        ClockWidgetController momentModelChangeListener = this.controller;
        // The control flag is passed through to the controller, together with the widget id, when
        // the intent is wrapped.
        return momentModelChangeListener.createPendingIntent(intent, control, momentModelChangeListener.getAppWidgetId());
    }
}
