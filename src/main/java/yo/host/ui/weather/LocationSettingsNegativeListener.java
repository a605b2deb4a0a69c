/*
 * Cancels the dialog on a button press; cancel() runs any OnCancelListener registered on that
 * dialog before it is dismissed.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class LocationSettingsNegativeListener implements DialogInterface.OnClickListener {
	final CurrentWeatherLocationSettingsActivity activity;

	LocationSettingsNegativeListener(CurrentWeatherLocationSettingsActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
