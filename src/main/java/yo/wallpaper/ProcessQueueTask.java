/*
 * Runnable that calls the host's processQueue on whatever thread runs it.
 */
package yo.wallpaper;

class ProcessQueueTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;

    ProcessQueueTask(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void run() {
        wallpaper.processQueue();
    }
}
