/*
 * Handles the forecast page's Change button: closes the help dialog, opens a forecast provider
 * picker for the location, and routes the picker's result to the controller through
 * ForecastWeatherReadyListener.
 */
package yo.host.help;

import android.view.View;

import app.runtime.App;

import yo.host.ui.weather.ProviderSelectionDialog;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherManager;

class ForecastChangeClickListener implements View.OnClickListener {
    final HelpController controller;

    ForecastChangeClickListener(HelpController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        App.getInstance().analytics.logEvent("help_forecast_change", null);
        this.controller.dismissDialog();
        LocationInfo info = this.controller.getLocation().getInfo();
        ProviderSelectionDialog request = new ProviderSelectionDialog(this.controller.host.getMainActivity(), false, info, WeatherManager.geti().getDefaultProviderId("forecast"));
        request.changeEvent.add(new ForecastWeatherReadyListener(this, request));
        // Preselection stays null when the location has its own forecast provider; otherwise it is
        // the global forecast id, or an empty string when none is set.
        String id = null;
        if (this.controller.weatherSession.getLocationInfo().getForecastProviderId() == null) {
            id = WeatherManager.geti().getForecastProviderId();
            if (id == null) {
                id = "";
            }
        }
        request.showDialog(id);
    }
}
