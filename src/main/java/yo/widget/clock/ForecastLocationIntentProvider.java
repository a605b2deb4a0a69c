/*
 * Creates the pending intent for the forecast's location action: the controller builds an intent
 * with no part of day, adds the location info and moment as extras, and wraps it for this widget's
 * id.
 */
package yo.widget.clock;

import android.app.PendingIntent;
import android.content.Intent;

import yo.lib.model.location.LocationInfo;
import yo.widget.forecast.ForecastConfig;

class ForecastLocationIntentProvider implements ForecastConfig {
    final ClockWidgetController controller;

    ForecastLocationIntentProvider(ClockWidgetController clockWidgetController) {
        this.controller = clockWidgetController;
    }

    @Override
    public PendingIntent create(int partOfDay, boolean control, LocationInfo info, long moment) {
        // -1 is passed instead of the cell's part of day, so this intent is not tied to one part
        // of the day.
        Intent intent = this.controller.createIntent(control, -1);
        // Unlike ForecastIntentProvider, the location info is stored along with the moment.
        this.controller.putExtras(intent, info, moment);
        ClockWidgetController momentModelChangeListener = this.controller;
        return momentModelChangeListener.createPendingIntent(intent, control, momentModelChangeListener.getAppWidgetId());
    }
}
