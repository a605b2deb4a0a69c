/*
 * Cancels the dialog on a button press; cancel() runs any OnCancelListener registered on that
 * dialog before it is dismissed.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class SettingsNegativeListener implements DialogInterface.OnClickListener {
	final CurrentWeatherSettingsActivity activity;
	
	SettingsNegativeListener(CurrentWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
