/*
 * Handles the end of a location request. The detected location is added to the location manager as
 * the first auto-detected one and applied there. A runnable posted to the host's thread controller
 * then sets the home location on that thread.
 */
package yo.wallpaper;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.host.AppHost;
import yo.host.location.LocationRequestTask;
import yo.lib.model.location.LocationManager;

class AutoDetectedLocationListener implements EventListener {
    final Wallpaper.WallpaperHost wallpaper;

    AutoDetectedLocationListener(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onEvent(Event e) {
        // The casts require a task event whose task is a location request; any other event throws
        // ClassCastException.
        LocationRequestTask task = (LocationRequestTask) ((TaskEvent) e).getTask();
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        locationManager.addFirstAutoDetectedLocation(task.locationInfo);
        locationManager.apply();
        wallpaper.threadController.post(new HomeLocationRunnable(this));
    }
}
