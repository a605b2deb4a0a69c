/*
 * When a dialog it listens to is cancelled, unchecks the fragment's geoSwitch so the switch
 * returns to off.
 */
package yo.host.ui.location.properties;

import android.content.DialogInterface;

class UseCurrentCancelListener implements DialogInterface.OnCancelListener {
	final private LocationPropertiesFragment fragment;

	UseCurrentCancelListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		this.fragment.geoSwitch.setChecked(false);
	}
}
