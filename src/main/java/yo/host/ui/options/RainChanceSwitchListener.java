/*
 * Reacts to any toggle of the rain chance switch, whatever its new state, by showing the
 * provider-only dialog with the switch's translated label.
 */
package yo.host.ui.options;

import android.widget.CompoundButton;

class RainChanceSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final WeatherSettingsActivity activity;
	final String label;

	RainChanceSwitchListener(WeatherSettingsActivity activity, String label) {
		this.activity = activity;
		this.label = label;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		activity.showForecaOnlyDialog(this.label);
	}
}
