/*
 * Opens the unit picker when the units preference is tapped; returning false reports the click as
 * not handled, so default preference handling still applies.
 */
package yo.host.ui.options;

import android.support.v7.preference.Preference;

class UnitsPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final UnitsSettingsActivity.UnitsFragment unitsSettings;

	UnitsPreferenceClickListener(UnitsSettingsActivity.UnitsFragment unitsSettings) {
		this.unitsSettings = unitsSettings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		this.unitsSettings.showUnitPicker();
		return false;
	}
}
