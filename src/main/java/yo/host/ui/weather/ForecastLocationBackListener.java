/*
 * Toolbar up-arrow handler that calls onBackPressed, so the arrow commits or discards changes the
 * same way the back key does.
 */
package yo.host.ui.weather;

import android.view.View;

class ForecastLocationBackListener implements View.OnClickListener {
    final ForecastWeatherLocationSettingsActivity activity;
    ForecastLocationBackListener(ForecastWeatherLocationSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
