/*
 * When a dialog it listens to is dismissed, sets the fragment's dialog field to null, so the
 * fragment stops holding the closed dialog.
 */
package yo.host.ui.location.properties;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final private LocationPropertiesFragment fragment;

	DialogDismissListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		this.fragment.dialog = null;
	}
}
