/*
 * Starts the forecast location settings screen with request code 2, which differs from the
 * current-weather screen's 1, so the activity's onActivityResult can tell the two results apart.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.view.View;

import yo.host.ui.weather.ForecastWeatherLocationSettingsActivity;

class ForecastLocationClickListener implements View.OnClickListener {
	final LocationWeatherSettingsActivity activity;

	ForecastLocationClickListener(LocationWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.startActivityForResult(
                new Intent(activity, ForecastWeatherLocationSettingsActivity.class), 2);
	}
}
