/*
 * When the override dialog is cancelled, whether by the Cancel button or a back press, unchecks
 * the fragment's geoSwitch so the switch shows the override was not applied.
 */
package yo.host.ui.location.properties;

import android.content.DialogInterface;

class SeasonOverrideDismissListener implements DialogInterface.OnCancelListener {
	final private SeasonSwitchListener owner;

	SeasonOverrideDismissListener(SeasonSwitchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.owner.fragment.geoSwitch.setChecked(false);
	}
}
