/*
 * Forwards a view click to the settings activity's onBackPressed, so the clicked view behaves like
 * the system back key.
 */
package yo.host.ui.weather;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final ForecastWeatherSettingsActivity activity;

	BackButtonListener(ForecastWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
