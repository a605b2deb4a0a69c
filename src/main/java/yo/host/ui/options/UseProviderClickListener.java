/*
 * Handles the Yes button of the use-provider dialog by calling resetProviders(true), which clears
 * the current and forecast provider ids before selecting the new providers.
 */
package yo.host.ui.options;

import android.content.DialogInterface;

class UseProviderClickListener implements DialogInterface.OnClickListener {
	final WeatherSettingsActivity activity;

	UseProviderClickListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.resetProviders(true);
	}
}
