/*
 * No button of the use-provider dialog: it saves the selection globally without calling
 * clearProviderId, then leaves the screen.
 */
package yo.tv.settings;

import android.content.DialogInterface;

class KeepProviderListener implements DialogInterface.OnClickListener {
	final CurrentWeatherFragment owner;

	KeepProviderListener(CurrentWeatherFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.saveSelection(false);
		owner.goBack();
	}
}
