/*
 * Opens the provider settings screen of the matching kind for a tapped row of the weather
 * properties list, started from the fragment so that the result returns to its onActivityResult.
 */
package yo.host.ui.weather;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import rs.lib.ui.MenuItem2;
import rs.lib.util.GeneralUtils;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	final WeatherPropertiesFragment fragment;

	SettingsItemClickListener(WeatherPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's data is read from the view tag rather than by position, and a label other than
		// the two checked below does nothing.
		MenuItem2 item = (MenuItem2)view.getTag();
		boolean isCurrent = GeneralUtils.equalsNullSafe(item.label, "current");
		boolean isForecast = GeneralUtils.equalsNullSafe(item.label, "forecast");
		if(isCurrent) {
			Intent intent = new Intent(fragment.getActivity(), CurrentWeatherLocationSettingsActivity.class);
			intent.putExtra("extra_location_id", fragment.locationId);
			// Request codes 1 and 2 must match the cases in
			// WeatherPropertiesFragment.dispatchActivityResult.
			fragment.startActivityForResult(intent, 1);
			return;
		}

		if(isForecast) {
			Intent intent = new Intent(fragment.getActivity(), ForecastWeatherLocationSettingsActivity.class);
			intent.putExtra("extra_location_id", fragment.locationId);
			fragment.startActivityForResult(intent, 2);
		}
	}
}
