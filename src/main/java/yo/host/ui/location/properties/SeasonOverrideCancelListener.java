/*
 * The negative button cancels rather than merely dismisses the dialog, so the dialog's cancel
 * listener also runs and can reset the switch.
 */
package yo.host.ui.location.properties;

import android.content.DialogInterface;

class SeasonOverrideCancelListener implements DialogInterface.OnClickListener {
	final private SeasonSwitchListener owner;

	SeasonOverrideCancelListener(SeasonSwitchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
