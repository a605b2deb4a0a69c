/*
 * Maps the chosen row of the units dialog to the id at the same index in
 * UnitsSettingsActivity.unitIds and passes that id to setUnitSystem on the fragment.
 */
package yo.host.ui.options;

import android.content.DialogInterface;

class UnitsDialogClickListener implements DialogInterface.OnClickListener {
	final UnitsSettingsActivity.UnitsFragment unitsSettings;

	UnitsDialogClickListener(UnitsSettingsActivity.UnitsFragment unitsSettings) {
		this.unitsSettings = unitsSettings;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int pos) {
		String unitSystem = UnitsSettingsActivity.unitIds[pos];
		this.unitsSettings.setUnitSystem(unitSystem);
	}
}
