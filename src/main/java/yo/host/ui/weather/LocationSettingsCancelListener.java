/*
 * Sets the location settings activity's firstRun flag to false whenever the dialog it is
 * registered on is cancelled, including through cancel().
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class LocationSettingsCancelListener
  implements DialogInterface.OnCancelListener
{
	final CurrentWeatherLocationSettingsActivity activity;

	LocationSettingsCancelListener(CurrentWeatherLocationSettingsActivity act) {
		activity = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.firstRun = false;
	}
}
