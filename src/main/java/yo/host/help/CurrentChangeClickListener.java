/*
 * Handles the current-weather page's Change button: closes the help dialog, opens a provider
 * picker for the selected location, and hands the picker's result to the controller through
 * CurrentWeatherReadyListener.
 */
package yo.host.help;

import android.view.View;

import app.runtime.App;

import rs.lib.time.TimeUtil;

import yo.host.ui.weather.CurrentProviderDialog;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherManager;

class CurrentChangeClickListener implements View.OnClickListener {
    final HelpController controller;

    CurrentChangeClickListener(HelpController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        App.getInstance().analytics.logEvent("help_current_change", null);
        this.controller.dismissDialog();
        Location location = this.controller.getLocation();
        LocationInfo info = this.controller.getLocation().getInfo();
        CurrentProviderDialog request = new CurrentProviderDialog(this.controller.host.getMainActivity(), false, info, WeatherManager.geti().getDefaultProviderId("current"));
        request.changedSignal.add(new CurrentWeatherReadyListener(this, request));
        request.setDayTime(location.isNightAtGmt(TimeUtil.now()));
        // The preselected id stays null when the location has its own current provider; otherwise
        // it is the global current provider id, with an empty string when no global one is set.
        String id = null;
        if (this.controller.weatherSession.getLocationInfo().getCurrentProviderId() == null) {
            id = WeatherManager.geti().getCurrentProviderId();
            if (id == null) {
                id = "";
            }
        }
        request.showDialog(id);
    }
}
