/*
 * Unless the host is destroyed, asks the location manager to refresh the "current" weather of the
 * stored location from cache. The request is keyed by the location's own id.
 */
package yo.wallpaper;

import yo.host.AppHost;
import yo.lib.model.location.Location;

class WeatherCacheUpdateTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;
    final Location location;

    WeatherCacheUpdateTask(Wallpaper.WallpaperHost wallpaper, Location location) {
        this.wallpaper = wallpaper;
        this.location = location;
    }

    @Override
    public void run() {
        if (wallpaper.destroyed) {
            return;
        }
        AppHost.getInstance().getModel().getLocationManager().updateWeatherFromCache(location.getId(), "current");
    }
}
