/*
 * Handles a cancelled use-provider dialog, such as one closed by the back key, by calling
 * refreshSettings so the switches are rebound from provider state.
 */
package yo.host.ui.options;

import android.content.DialogInterface;

class CancelProviderDismissListener implements DialogInterface.OnCancelListener {
	final WeatherSettingsActivity activity;

	CancelProviderDismissListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activity.refreshSettings();
	}
}
