/*
 * Handles a cancelled provider-only dialog by calling refreshSettings, which returns the toggled
 * switch to the state derived from the providers.
 */
package yo.host.ui.options;

import android.content.DialogInterface;

class RefreshCancelListener implements DialogInterface.OnCancelListener {
	final WeatherSettingsActivity activity;

	RefreshCancelListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activity.refreshSettings();
	}
}
