/*
 * Forwards a click on its view to the current-weather settings activity's onBackPressed.
 */
package yo.host.ui.weather;

import android.view.View;

class SettingsBackListener implements View.OnClickListener {

	final CurrentWeatherSettingsActivity activity;

	SettingsBackListener(CurrentWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
