/*
 * Hands a tap on its view to showRenameDialog() of the LocationPropertiesFragment given at
 * construction, keeping no state of its own.
 */
package yo.host.ui.location.properties;

import android.view.View;

/**
 * Opens the rename dialog.
 */
class RenameClickListener implements View.OnClickListener {
	final private LocationPropertiesFragment fragment;

	RenameClickListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.showRenameDialog();
	}
}
