/*
 * Runs on each provider pick on the per-location forecast screen. It maps the selector's "" to
 * null and saves the result at once through applyProvider, which uses remember false.
 */
package yo.host.ui.weather;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForecastLocationChangeListener implements EventListener {
    final ForecastWeatherLocationSettingsActivity activity;
    ForecastLocationChangeListener(ForecastWeatherLocationSettingsActivity forecastWeatherLocationSettingsActivity) {
        activity = forecastWeatherLocationSettingsActivity;
    }

    @Override
    public void onEvent(Event e) {
        String selected = activity.providerController.getSelectedProviderId();
        String id = ("".equals(selected))? null :selected;
        activity.applyProvider(id);
    }

}
