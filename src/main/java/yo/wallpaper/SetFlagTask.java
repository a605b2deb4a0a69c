/*
 * Sets the renderer's view-model visibility to the stored flag. If the host is destroyed, it
 * throws in debug builds and skips the update otherwise.
 */
package yo.wallpaper;

import app.runtime.AppLog;

class SetFlagTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;
    final boolean visible;

    SetFlagTask(Wallpaper.WallpaperHost wallpaper, boolean visible) {
        this.wallpaper = wallpaper;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (wallpaper.destroyed) {
            if (AppLog.debugEnabled) {
                throw new RuntimeException("myIsDestroyed=true");
            }
            return;
        }
        wallpaper.renderer.viewModel.setVisible(visible);
    }
}
