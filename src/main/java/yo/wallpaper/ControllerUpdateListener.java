/*
 * Forwards an event to the controller's update. If the controller is already disposed, it logs an
 * assertion failure instead and skips the update.
 */
package yo.wallpaper;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ControllerUpdateListener implements EventListener {
    final WallpaperController controller;

    ControllerUpdateListener(WallpaperController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Event event) {
        if (controller.disposed) {
            AppLog.assertFail("WallpaperController is disposed, skipped");
            new RuntimeException("WallpaperController is disposed, skipped");
            return;
        }
        controller.update();
    }
}
