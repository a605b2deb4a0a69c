/*
 * A dialog button handler; which button was pressed is ignored. If confirmChoice returns false,
 * the settings activity stays open.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

/**
 * Finishes the activity only when confirmChoice returns true.
 */
class SettingsDoneListener implements DialogInterface.OnClickListener {
	final CurrentWeatherSettingsActivity activity;

	SettingsDoneListener(CurrentWeatherSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.confirmChoice()) {
			activity.finish();
		}
	}
}
