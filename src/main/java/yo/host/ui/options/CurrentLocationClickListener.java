/*
 * Starts the current-weather location settings screen for a result with request code 1, so the
 * hosting activity's onActivityResult receives the outcome under that code.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.view.View;

import yo.host.ui.weather.CurrentWeatherLocationSettingsActivity;

class CurrentLocationClickListener implements View.OnClickListener {
	final LocationWeatherSettingsActivity activity;

	CurrentLocationClickListener(LocationWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.startActivityForResult(
                new Intent(activity, CurrentWeatherLocationSettingsActivity.class), 1);
	}
}
