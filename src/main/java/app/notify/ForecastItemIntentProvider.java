/*
 * Builds a broadcast PendingIntent limited to this app's package. It carries the location id, the
 * item id and, when the time is not zero, the formatted date.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import rs.lib.time.TimeUtil;
import yo.lib.model.location.LocationInfo;
import yo.widget.forecast.PendingIntentProvider;

/**
 * A tap on a forecast day of the notification tells OngoingNotificationController which day was
 * picked; today (no date) takes it back to live.
 */
class ForecastItemIntentProvider implements PendingIntentProvider {
	final Context context;

	ForecastItemIntentProvider(Context context) {
		this.context = context;
	}

	@Override
	public PendingIntent create(int itemId, boolean randomize, LocationInfo info, long time) {
		Intent intent = new Intent("yo.notification.ACTION_FORECAST_ITEM_SELECTED");
		intent.setPackage(context.getPackageName());
		intent.putExtra("locationId", info.getId());
		if (time != 0) intent.putExtra("date", TimeUtil.formatDate(time));
		intent.putExtra("extra_item_id", itemId);
		// Request code 3000 + itemId gives each item its own pending intent. Item 2 uses 3002, so
		// FLAG_UPDATE_CURRENT refreshes that item's extras without touching the others.
		return PendingIntent.getBroadcast(context, 3000 + itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
