/*
 * Unless the host is destroyed, builds a location request on the location manager's geo-location
 * monitor and hooks the host's location-finish listener to it. It then adds the request to the
 * host's preload tasks, wrapped in a thread-switch task.
 */
package yo.wallpaper;

import app.runtime.task.ThreadSwitchTask;
import yo.host.AppHost;
import yo.host.location.GoogleGeoLocationMonitor;
import yo.host.location.LocationRequestTask;

class GeoLocationPreloadTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;

    GeoLocationPreloadTask(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void run() {
        if (wallpaper.destroyed) {
            return;
        }
        // The cast requires the manager's monitor to be this monitor class; any other type throws
        // ClassCastException.
        GoogleGeoLocationMonitor monitor = (GoogleGeoLocationMonitor)AppHost.getInstance().getModel().getLocationManager().getGeoLocationMonitor();
        LocationRequestTask requestTask = new LocationRequestTask(monitor);
        requestTask.useCache = true;
        requestTask.onFinishSignal.add(wallpaper.locationFinishListener);
        wallpaper.preloadTasks.add(new ThreadSwitchTask(requestTask, "Wallpaper.glPreload(), threadSwitch"), true);
    }
}
