/*
 * Forwards a click on its view to the location settings activity's onBackPressed.
 */
package yo.host.ui.weather;

import android.view.View;

class LocationSettingsBackListener implements View.OnClickListener {
	final CurrentWeatherLocationSettingsActivity activity;
	LocationSettingsBackListener(CurrentWeatherLocationSettingsActivity act) {
		activity = act;
	}
	@Override
	public void onClick(View view) {
		this.activity.onBackPressed();
	}
}
