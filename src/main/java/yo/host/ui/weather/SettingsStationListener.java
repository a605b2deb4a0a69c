/*
 * Keeps the provider id and station given when the listener is created. Pressing the dialog button
 * passes both, unchanged, to the settings activity's applyStation, whatever the button index is.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

import yo.lib.model.location.StationInfo;

class SettingsStationListener implements DialogInterface.OnClickListener {

	final CurrentWeatherSettingsActivity activity;
	final String providerId;
	final StationInfo station;
	
	SettingsStationListener(CurrentWeatherSettingsActivity activity, String providerId, StationInfo station) {
		this.activity = activity;
		this.providerId = providerId;
		this.station = station;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.applyStation(providerId, station);
	}
}
