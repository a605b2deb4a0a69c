/*
 * Applies the host's stored auto-update flag to the current weather of the stage's location. It
 * does so only while the host is visible and not destroyed.
 */
package yo.wallpaper;

class WeatherAutoUpdateTask implements Runnable {
    final AutoUpdateListener listener;

    WeatherAutoUpdateTask(AutoUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!listener.wallpaper.visible) {
            return;
        }
        if (listener.wallpaper.destroyed) {
            return;
        }
        listener.wallpaper.stageHolder.getLocation().weather.current.setAutoUpdate(listener.wallpaper.autoUpdate);
    }
}
