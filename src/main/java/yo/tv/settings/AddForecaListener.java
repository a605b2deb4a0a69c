/*
 * Handles the Yes button of the forecast offer: it marks the forecast as chosen and sets "foreca"
 * as the global forecast provider. It then saves or asks for confirmation, and leaves the screen
 * if the choice was saved.
 */
package yo.tv.settings;

import android.content.DialogInterface;

class AddForecaListener implements DialogInterface.OnClickListener {
	final CurrentWeatherFragment owner;

	AddForecaListener(CurrentWeatherFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.forecastChosen = true;
		owner.settings.onGlobalProviderSelected("foreca", "forecast");
		if (owner.saveOrConfirm()) {
            owner.goBack();
        }
	}
}
