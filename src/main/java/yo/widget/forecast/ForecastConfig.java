/*
 * Contract that produces a pending intent for a forecast item from its location and a time value.
 */
package yo.widget.forecast;

import android.app.PendingIntent;

import yo.lib.model.location.LocationInfo;

public interface ForecastConfig {
	PendingIntent create(int itemId, boolean randomize, LocationInfo info, long dayOfYear);
}
