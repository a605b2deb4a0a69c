package yo.wallpaper;

/**
 * Builds the stage and starts loading it on the GL thread.
 */
class StageStartTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;

    StageStartTask(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void run() {
        if (wallpaper.destroyed) {
            return;
        }
        wallpaper.preload();
    }
}
