/*
 * Handles the Yes button of the provider-only dialog by passing control to confirmProvider, which
 * either applies the providers directly or asks a second question.
 */
package yo.host.ui.options;

import android.content.DialogInterface;

class ConfirmProviderListener implements DialogInterface.OnClickListener {
	final WeatherSettingsActivity activity;

	ConfirmProviderListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.confirmProvider();
	}
}
