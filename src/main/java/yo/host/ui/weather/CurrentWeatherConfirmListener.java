/*
 * Handles the Yes button of the provider confirmation dialog: applies the chosen provider with
 * remember set to true, then closes the settings screen.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class CurrentWeatherConfirmListener implements DialogInterface.OnClickListener {
    final CurrentWeatherSettingsActivity activity;
    CurrentWeatherConfirmListener(CurrentWeatherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applyChoice(true);
        activity.finish();
    }

}
