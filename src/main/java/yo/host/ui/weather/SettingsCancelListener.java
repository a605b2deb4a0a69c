/*
 * Sets the settings activity's firstRun flag to true whenever the dialog it is registered on is
 * cancelled, including through cancel().
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class SettingsCancelListener implements DialogInterface.OnCancelListener {
	final CurrentWeatherSettingsActivity activity;

	SettingsCancelListener(CurrentWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.firstRun = true;
	}
}
