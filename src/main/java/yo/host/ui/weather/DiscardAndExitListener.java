/*
 * Dialog button handler that calls the activity's applyChoice with false and then finishes the
 * activity; SaveAndExitListener does the same with true.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class DiscardAndExitListener implements DialogInterface.OnClickListener {
	final ForecastWeatherSettingsActivity activity;

	DiscardAndExitListener(ForecastWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.applyChoice(false);
		activity.finish();
	}
}
