/*
 * Opens the current-weather provider screen with request code 1, which handleActivityResult
 * answers by applying changes and rebinding both provider rows and the switches.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.view.View;

import yo.host.ui.weather.CurrentWeatherSettingsActivity;

class CurrentSettingsClickListener implements View.OnClickListener {
	final WeatherSettingsActivity activity;

	CurrentSettingsClickListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(
				new Intent(activity, CurrentWeatherSettingsActivity.class),
				1
		);
	}
}
