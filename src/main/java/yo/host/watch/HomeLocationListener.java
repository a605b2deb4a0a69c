/*
 * Watches location manager changes. Only when the delta marks the home as changed does it resolve
 * the current home id and pass it to the controller.
 */
package yo.host.watch;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import yo.host.AppHost;
import yo.lib.model.location.LocationManagerDelta;

class HomeLocationListener implements EventListener {
    final WatchController controller;

    HomeLocationListener(WatchController controller) {
        this.controller = controller;
    }

    public void onEvent(Event e) {
        LocationManagerDelta delta = (LocationManagerDelta)((ValueEvent) e).value;
        // All other location changes are ignored, so the watch is not refreshed needlessly.
        if (!delta.home) {
            return;
        }

        String homeId = AppHost.getInstance().getModel().getLocationManager().resolveHomeId();
        controller.onHomeChange(homeId);
    }
}
