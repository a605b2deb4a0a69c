/*
 * Handles GL surface creation. When no stage holder exists yet, it marks the surface ready and
 * created, and starts rendering if the host has already started.
 */
package yo.wallpaper;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SurfaceCreatedListener implements EventListener {
    final Wallpaper.WallpaperHost wallpaper;

    SurfaceCreatedListener(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onEvent(Event event) {
        AppLog.debug("Wallpaper.onSurfaceCreated()");

        // An existing stage holder means the surface is already in use, so nothing is changed.
        if (wallpaper.stageHolder != null) {
            return;
        }

        // A second creation without a stage holder is reported to analytics, as the log message
        // suspects a lost context.
        if (wallpaper.glSurfaceCreated) {
            AppLog.logAnalyticsAssert("Wallpaper, glSurface already created, context lost?", "myIsGlSurfaceCreated=" + wallpaper.glSurfaceReady);
        }

        wallpaper.glSurfaceReady = true;
        wallpaper.glSurfaceCreated = true;
        if (!wallpaper.started) {
            return;
        }
        wallpaper.startRendering();
    }
}
