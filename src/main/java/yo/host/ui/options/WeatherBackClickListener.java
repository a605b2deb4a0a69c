/*
 * Makes the toolbar navigation arrow behave like the back key by calling the activity's
 * onBackPressed.
 */
package yo.host.ui.options;

import android.view.View;

class WeatherBackClickListener implements View.OnClickListener {
	final WeatherSettingsActivity activity;

	WeatherBackClickListener(WeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
