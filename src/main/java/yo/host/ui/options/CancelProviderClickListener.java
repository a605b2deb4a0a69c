/*
 * Handles the No button of the use-provider dialog by calling refreshSettings, which rebinds the
 * three switches from provider state.
 */
package yo.host.ui.options;

import android.content.DialogInterface;

class CancelProviderClickListener implements DialogInterface.OnClickListener {
	final WeatherSettingsActivity activity;

	CancelProviderClickListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.refreshSettings();
	}
}
