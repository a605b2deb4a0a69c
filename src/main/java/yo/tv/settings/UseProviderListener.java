/*
 * Yes button of the use-provider dialog: it saves with clearProviderId applied, then leaves the
 * screen.
 */
package yo.tv.settings;

import android.content.DialogInterface;

class UseProviderListener implements DialogInterface.OnClickListener {
	final CurrentWeatherFragment owner;

	UseProviderListener(CurrentWeatherFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.saveSelection(true);
		owner.goBack();
	}
}
