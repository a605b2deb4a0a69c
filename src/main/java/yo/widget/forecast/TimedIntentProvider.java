/*
 * Builds a forecast-location pending intent through the controller. The intent gets -1 as its item
 * id, the location and optional time extras from fillIntentExtras, and the controller's request
 * code.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.content.Intent;

import yo.lib.model.location.LocationInfo;

class TimedIntentProvider implements ForecastConfig {
	final ForecastWidgetController controller;

	TimedIntentProvider(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public PendingIntent create(int itemId, boolean randomize, LocationInfo info, long dayOfYear) {
		// -1 reaches the extra_item_id extra only when randomize is false.
		Intent intent = controller.createIntent(randomize, -1);
		controller.fillIntentExtras(intent, info, dayOfYear);
		return controller.createPendingIntent(intent, randomize, controller.getRequestCode());
	}
}
