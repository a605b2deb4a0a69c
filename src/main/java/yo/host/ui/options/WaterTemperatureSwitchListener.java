/*
 * Reacts to any toggle of the water temperature switch, whatever its new state, by showing the
 * provider-only dialog with the translated label.
 */
package yo.host.ui.options;

import android.widget.CompoundButton;

class WaterTemperatureSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final WeatherSettingsActivity activity;
	final String label;

	WaterTemperatureSwitchListener(WeatherSettingsActivity activity, String label) {
		this.activity = activity;
		this.label = label;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		activity.showForecaOnlyDialog(this.label);
	}
}
