/*
 * Keeps the provider id and station given when the listener is created. Pressing the dialog button
 * passes both, unchanged, to the activity's applyStation, whatever the button index is.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

import yo.lib.model.location.StationInfo;

class LocationSettingsStationListener implements DialogInterface.OnClickListener {
	
	final CurrentWeatherLocationSettingsActivity activity;
	final String providerId;
	final StationInfo station;
	LocationSettingsStationListener(CurrentWeatherLocationSettingsActivity act, String providerId, StationInfo station) {
		activity = act;
		this.providerId = providerId;
		this.station = station;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.applyStation(providerId, station);
	}
}
