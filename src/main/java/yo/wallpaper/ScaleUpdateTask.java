/*
 * Passes the stored value to the host's offset listener, refreshes the view model and requests a
 * render. This happens only when the host is alive, has a renderer and is visible.
 */
package yo.wallpaper;

import app.runtime.AppLog;

class ScaleUpdateTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;
    final float value;

    ScaleUpdateTask(Wallpaper.WallpaperHost owner, float value) {
        wallpaper = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // A destroyed host or a missing renderer throws in debug builds and is skipped silently
        // otherwise.
        if (wallpaper.destroyed) {
            if (AppLog.debugEnabled) {
                throw new RuntimeException("myIsDestroyed=true");
            }
            return;
        }
        if (wallpaper.renderer == null) {
            if (AppLog.debugEnabled) {
                throw new RuntimeException("myView is null");
            }
            return;
        }
        if (!wallpaper.visible) {
            return;
        }
        wallpaper.offsetListener.setOffset(value);
        // Invalidating before apply makes the view model recompute after the new offset is set.
        wallpaper.renderer.viewModel.invalidate();
        wallpaper.renderer.viewModel.apply();
        wallpaper.requestRender();
    }
}
