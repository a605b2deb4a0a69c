/*
 * Opens the forecast provider screen with request code 2, which handleActivityResult answers by
 * applying changes and rebinding the forecast row, the switches and the location row.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.view.View;

import yo.host.ui.weather.ForecastWeatherSettingsActivity;

class ForecastSettingsClickListener implements View.OnClickListener {
	final WeatherSettingsActivity activity;

	ForecastSettingsClickListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(
				new Intent(activity, ForecastWeatherSettingsActivity.class),
				2
		);
	}
}
