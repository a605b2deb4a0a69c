/*
 * Passes the zero-based index of the chosen dialog item straight to the fragment's setSeason, then
 * dismisses the dialog, so one tap both selects and closes.
 */
package yo.host.ui.location.properties;

import android.content.DialogInterface;

/**
 * Season choice handler.
 */
class SeasonChoiceListener implements DialogInterface.OnClickListener {
	final private LocationPropertiesFragment fragment;

	SeasonChoiceListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int zeroBasedChoice) {
		fragment.setSeason(zeroBasedChoice);
		dialogInterface.dismiss();
	}
}
