/*
 * Takes the current-provider picker's change signal once, passes the selected id to the
 * controller, stops the picker's loading and closes help.
 */
package yo.host.help;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.ui.weather.CurrentProviderDialog;

class CurrentWeatherReadyListener implements EventListener {
    final CurrentChangeClickListener parent;
    final CurrentProviderDialog weatherRequest;

    CurrentWeatherReadyListener(CurrentChangeClickListener parent, CurrentProviderDialog weatherRequest) {
        this.parent = parent;
        this.weatherRequest = weatherRequest;
    }

    @Override
    public void onEvent(Event event) {
        // Unsubscribing first keeps a repeated signal from applying the choice twice.
        this.weatherRequest.changedSignal.removeListener(this);
        this.parent.controller.onCurrentProviderChosen(this.weatherRequest.getSelectedProviderId());
        this.weatherRequest.cancelLoad();
        this.parent.controller.close();
    }
}
