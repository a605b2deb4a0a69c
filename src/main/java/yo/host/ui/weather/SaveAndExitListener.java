/*
 * Dialog button handler that calls the activity's applyChoice with true and then finishes the
 * activity; DiscardAndExitListener passes false instead.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class SaveAndExitListener implements DialogInterface.OnClickListener {
	final ForecastWeatherSettingsActivity activity;

	SaveAndExitListener(ForecastWeatherSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.applyChoice(true);
		activity.finish();
	}
}
