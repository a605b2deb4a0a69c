/*
 * Takes the forecast picker's change event once, passes the selected id to the controller,
 * dismisses the picker and closes help.
 */
package yo.host.help;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.ui.weather.ProviderSelectionDialog;

class ForecastWeatherReadyListener implements EventListener {
    final ForecastChangeClickListener parent;
    final ProviderSelectionDialog weatherRequest;

    ForecastWeatherReadyListener(ForecastChangeClickListener parent, ProviderSelectionDialog weatherRequest) {
        this.parent = parent;
        this.weatherRequest = weatherRequest;
    }

    @Override
    public void onEvent(Event event) {
        // Removing itself first means a repeated event cannot apply the choice twice.
        this.weatherRequest.changeEvent.removeListener(this);
        this.parent.controller.onForecastProviderChosen(this.weatherRequest.getSelectedProviderId());
        this.weatherRequest.dismiss();
        this.parent.controller.close();
    }
}
