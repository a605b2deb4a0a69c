package yo.host.ui.weather;

import android.content.DialogInterface;

/**
 * Commits the selection and closes the screen when the dialog button is pressed.
 */
class LocationSettingsDismissListener
  implements DialogInterface.OnClickListener
{
	final CurrentWeatherLocationSettingsActivity activity;

	LocationSettingsDismissListener(CurrentWeatherLocationSettingsActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.commitAndFinish();
	}
}
