/*
 * A dialog button click listener whose onClick has an empty body, so clicking adds nothing to what
 * the dialog itself does.
 */
package yo.host.ui.location.properties;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
	final private LocationPropertiesFragment fragment;

	IgnoreClickListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

	}
}
