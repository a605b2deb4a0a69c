/*
 * Handles the No button of the provider confirmation dialog: applies the selected provider with
 * remember false, so no per-location ids are cleared, then closes the screen.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class CurrentWeatherDeclineListener implements DialogInterface.OnClickListener {
    final CurrentWeatherSettingsActivity activity;
    CurrentWeatherDeclineListener(CurrentWeatherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.applyChoice(false);
        this.activity.finish();
    }

}
