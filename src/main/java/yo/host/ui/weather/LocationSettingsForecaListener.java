package yo.host.ui.weather;

import android.content.DialogInterface;

/**
 * Switches the provider to "foreca", then commits the selection and closes the screen.
 */
class LocationSettingsForecaListener implements DialogInterface.OnClickListener {
	final CurrentWeatherLocationSettingsActivity activity;
	
	LocationSettingsForecaListener(CurrentWeatherLocationSettingsActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.settings.onCurrentProviderSelected("foreca", true);
		activity.commitAndFinish();
	}
}
