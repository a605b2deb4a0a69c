/*
 * When the forecast offer is dismissed without a button, it re-enables the prompt so the next back
 * press offers it again.
 */
package yo.tv.settings;

import android.content.DialogInterface;

class ForecastCancelListener implements DialogInterface.OnCancelListener {
	final CurrentWeatherFragment owner;

	ForecastCancelListener(CurrentWeatherFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.forecastPromptEnabled = true;
	}
}
