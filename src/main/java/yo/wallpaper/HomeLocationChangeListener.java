/*
 * Reloads the controller's location with a false argument, but only when a location delta marks
 * the home location as changed and the controller is not disposed.
 */
package yo.wallpaper;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import yo.lib.model.location.LocationDelta;

class HomeLocationChangeListener implements EventListener {
    final WallpaperController controller;

    HomeLocationChangeListener(WallpaperController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        if (controller.disposed) {
            return;
        }
        // The event must be a value event carrying a LocationDelta, or the casts throw.
        LocationDelta delta = (LocationDelta) ((ValueEvent) event).value;
        if (delta.home) {
            controller.updateLocation(false);
        }
    }
}
