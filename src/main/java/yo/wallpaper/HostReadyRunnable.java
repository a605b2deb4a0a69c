package yo.wallpaper;

/**
 * Starts the engine once the host is ready, unless it was destroyed meanwhile.
 */
class HostReadyRunnable implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;

    HostReadyRunnable(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void run() {
        if (wallpaper.destroyed) {
            return;
        }
        wallpaper.start();
    }
}
