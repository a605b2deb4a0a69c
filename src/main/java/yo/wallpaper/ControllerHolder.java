package yo.wallpaper;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.LocationUpdateEvent;

/**
 * Hears the host's location updates (a location's moment chosen elsewhere) and moves the wallpaper
 * to it on the GL thread. Other events on the same signal are ignored.
 */
class ControllerHolder implements EventListener {
    final WallpaperController controller;

    ControllerHolder(WallpaperController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event e) {
        if (!(e instanceof LocationUpdateEvent) || controller.disposed) {
            return;
        }
        controller.wallpaper.threadController.post(new LocationSwitchTask(this, (LocationUpdateEvent) e));
    }
}
