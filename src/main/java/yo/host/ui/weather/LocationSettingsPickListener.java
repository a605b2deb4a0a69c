/*
 * On a click, asks the activity's settings object to open the station list for this activity,
 * passing 1 as the second argument.
 */
package yo.host.ui.weather;

import android.view.View;

class LocationSettingsPickListener implements View.OnClickListener {
	final CurrentWeatherLocationSettingsActivity activity;
	LocationSettingsPickListener(CurrentWeatherLocationSettingsActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View view) {
		activity.settings.openStationList(this.activity, 1);
	}
}
