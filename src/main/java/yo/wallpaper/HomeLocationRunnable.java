/*
 * Posted by the auto-detected location listener; unless the host has been destroyed by then, sets
 * the host's home location to the home id.
 */
package yo.wallpaper;

import yo.lib.model.location.Location;

class HomeLocationRunnable implements Runnable {
    final AutoDetectedLocationListener listener;

    HomeLocationRunnable(AutoDetectedLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.wallpaper.destroyed) {
            return;
        }
        Wallpaper.WallpaperHost.setHomeLocationOf(listener.wallpaper, Location.ID_HOME);
    }
}
