/*
 * Applies the precipitation entry tapped in the debug dialog to the moment model's debug weather,
 * then invalidates the weather controller so the change is picked up.
 */
package app.debug;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import yo.host.widget.EntryArrayAdapter.Entry;
import yo.lib.model.location.moment.MomentWeatherController;
import yo.lib.model.weather.model.part.Precipitation;

import rs.lib.util.GeneralUtils;

class PrecipitationItemClickListener implements AdapterView.OnItemClickListener {
	final DebugPanelController owner;
	final ListView list;

	PrecipitationItemClickListener (DebugPanelController owner, ListView list) { super();
		this.owner = owner;
		this.list = list;
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		String value = ((Entry) this.list.getAdapter().getItem(position)).value;
		MomentWeatherController weather = this.owner.app.getLocationHolder().getMomentModel().weatherController;
		Precipitation precipitation = weather.getDebugWeather().sky.precipitation;
		// "default" sets error to "notProvided" and leaves mode and intensity untouched. Any other
		// value clears error, sets mode to "snow" only if it was null, and stores the value as
		// intensity; for example, "heavy" with no mode yields snow at heavy.
		boolean isDefault = GeneralUtils.equalsNullSafe(value, "default");
		precipitation.error = isDefault ? "notProvided" : null;
		if (!isDefault) {
			if (precipitation.mode == null) {
				precipitation.mode = "snow";
			}
			precipitation.intensity = value;
		}
		weather.invalidate();
	}
}
