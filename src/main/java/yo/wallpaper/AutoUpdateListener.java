/*
 * On any event, copies the weather auto-update flag from the ads manager into the host. If a
 * thread controller exists, it then posts a task that applies the flag to the current weather.
 */
package yo.wallpaper;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.thread.GlThreadController;
import yo.host.AdsManager;
import yo.host.AppHost;

class AutoUpdateListener implements EventListener {
    final Wallpaper.WallpaperHost wallpaper;

    AutoUpdateListener(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onEvent(Event e) {
        AdsManager adsManager = AppHost.getInstance().getAdsManager();
        // The flag is stored even when no controller exists, and the posted task reads the host
        // field when it runs, so it sees the latest value.
        wallpaper.autoUpdate = adsManager.isWeatherAutoUpdate();
        GlThreadController thread = wallpaper.threadController;
        if (thread == null) {
            return;
        }
        thread.post(new WeatherAutoUpdateTask(this));
    }
}
