/*
 * A one-shot listener on a landscape's season-load signal that passes the callback on to finish
 * the screenshot setup.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.lib.yogl.stage.landscape.Landscape;

/**
 * The landscape's season is loaded: the shot's setup finishes.
 */
class SeasonLoadedListener implements EventListener {
    SeasonLoadedListener(ScreenshotController owner, Landscape landscape, Runnable callback) {
        this.owner = owner;
        this.landscape = landscape;
        this.callback = callback;
    }

    final ScreenshotController owner;
    final Landscape landscape;
    final Runnable callback;

    @Override
    public void onEvent(Event event) {
        // Removed before finishing, so a later season load does not run the setup again.
        landscape.onSeasonLoadFinish.removeListener(this);
        owner.finishSetup(callback);
    }
}
