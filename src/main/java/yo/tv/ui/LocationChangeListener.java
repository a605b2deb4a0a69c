/*
 * Handles the landscape button's action: reads the current location id from the app's location
 * holder, maps it to a landscape id through the host model, and posts a ChangeLocationRunnable
 * carrying that id to the mainThreadController.
 */
package yo.tv.ui;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.AppHost;

class LocationChangeListener implements EventListener {
        final TvScreenController controller;

        LocationChangeListener(final TvScreenController controller) {
            this.controller = controller;
        }


        @Override
        public void onEvent(Event event) {
            String id = controller.getApp().getLocationHolder().getLocation().getId();
            id = AppHost.getInstance().getModel().findLandscapeIdForLocationId(id);
            App.getInstance().mainThreadController.post(new ChangeLocationRunnable(this, id));
        }
    }
