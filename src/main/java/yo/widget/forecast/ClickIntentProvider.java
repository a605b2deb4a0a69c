/*
 * Builds the pending intent for a forecast cell click by delegating to the controller. It creates
 * the intent, adds the widget id, location id and formatted date extras, then wraps it using the
 * controller's request code.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.content.Intent;

import yo.lib.model.location.LocationInfo;

class ClickIntentProvider implements PendingIntentProvider {
	final ForecastWidgetController controller;

	ClickIntentProvider(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public PendingIntent create(int appWidgetId, boolean randomize, LocationInfo locationInfo, long startMillis) {
		Intent intent = controller.createIntent(randomize, appWidgetId);
		controller.putTimeExtras(intent, startMillis);
		return controller.createPendingIntent(intent, randomize, controller.getRequestCode());
	}
}
