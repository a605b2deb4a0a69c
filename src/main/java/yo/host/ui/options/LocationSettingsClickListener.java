/*
 * Opens the location weather settings screen with request code 3; on return, handleActivityResult
 * only refreshes the switches and rebinds the location row.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.view.View;

class LocationSettingsClickListener implements View.OnClickListener {
	final WeatherSettingsActivity activity;

	LocationSettingsClickListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.startActivityForResult(
                new Intent(activity, LocationWeatherSettingsActivity.class),
                3
        );
	}
}
