/*
 * No button of the forecast offer: it leaves the forecast provider as it is and goes on to save or
 * confirm the current-weather choice, leaving the screen when saved.
 */
package yo.tv.settings;

import android.content.DialogInterface;

class SkipForecaListener implements DialogInterface.OnClickListener {
	final CurrentWeatherFragment owner;

	SkipForecaListener(CurrentWeatherFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.saveOrConfirm()) {
            owner.goBack();
        }
	}
}
