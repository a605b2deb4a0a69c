/*
 * On a click, asks the activity's settings object to open the station list for this activity,
 * passing 1 as the second argument.
 */
package yo.host.ui.weather;

import android.view.View;

class SettingsPickListener implements View.OnClickListener {

	final CurrentWeatherSettingsActivity activity;

	SettingsPickListener(CurrentWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.settings.openStationList(activity, 1);
	}
}
