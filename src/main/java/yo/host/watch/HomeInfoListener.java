/*
 * Reacts to changes in the current home's LocationInfo by logging the delta and resending that
 * home's info to the watch through the controller.
 */
package yo.host.watch;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import yo.lib.model.location.LocationInfoDelta;

class HomeInfoListener implements EventListener {
    final WatchController controller;

    HomeInfoListener(WatchController controller) {
        this.controller = controller;
    }

    public void onEvent(Event event) {
        AppLog.debug("WeatherController.onHomeInfoChange(), delta...\n" + (LocationInfoDelta) ((ValueEvent) event).value);
        // The id comes from controller.homeInfo, which is the LocationInfo this listener is
        // attached to.
        controller.putHomeInfo(controller.homeInfo.getId());
    }
}
