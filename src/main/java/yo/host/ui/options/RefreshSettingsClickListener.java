/*
 * Handles the No button of the provider-only dialog by calling refreshSettings, which rebinds all
 * three switches and so reverts the user's toggle.
 */
package yo.host.ui.options;

import android.content.DialogInterface;

class RefreshSettingsClickListener implements DialogInterface.OnClickListener {
	final WeatherSettingsActivity activity;

	RefreshSettingsClickListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.refreshSettings();
	}
}
