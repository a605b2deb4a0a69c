/*
 * Starts rendering on the host only when the host is not flagged visible and its GL surface is
 * ready; otherwise it does nothing.
 */
package yo.wallpaper;

class DelayedRenderTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;

    DelayedRenderTask(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void run() {
        if (wallpaper.visible) {
            return;
        }
        if (!wallpaper.glSurfaceReady) {
            return;
        }
        wallpaper.startRendering();
    }
}
