/*
 * Contract for creating a click pending intent from a widget id, a location and a time value.
 */
package yo.widget.forecast;

import android.app.PendingIntent;

import yo.lib.model.location.LocationInfo;

public interface PendingIntentProvider {
	PendingIntent create(int appWidgetId, boolean randomize, LocationInfo locationInfo, long dayOfYear);
}
