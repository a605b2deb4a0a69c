/*
 * Runnable that passes the host's current offset to its offset listener when run, and does nothing
 * while no listener is set.
 */
package yo.wallpaper;

class ApplyOffsetTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;

    ApplyOffsetTask(Wallpaper.WallpaperHost owner) {
        wallpaper = owner;
    }

    @Override
    public void run() {
        if (wallpaper.offsetListener == null) {
            return;
        }
        wallpaper.offsetListener.setOffset(wallpaper.offset);
    }
}
