package yo.host.ui.weather;

import android.content.DialogInterface;

/**
 * Turns on forecast, sets "foreca" as the forecast provider, and finishes the activity if
 * confirmChoice returns true.
 */
class SettingsForecaListener implements DialogInterface.OnClickListener {

	final CurrentWeatherSettingsActivity activity;

	SettingsForecaListener(CurrentWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.forecastEnabled = true;
		activity.settings.onGlobalProviderSelected("foreca", "forecast");
		if (activity.confirmChoice()) {
			activity.finish();
		}
	}
}
