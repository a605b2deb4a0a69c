/*
 * Click handler that makes a view act like the back key by calling the activity's onBackPressed.
 */
package yo.host.ui.options;

import android.view.View;

class LocationBackClickListener implements View.OnClickListener {
	final LocationWeatherSettingsActivity activity;

	LocationBackClickListener(LocationWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
