/*
 * On its event, passes the callback it was given to the screenshot controller's season wait, which
 * decides when that callback runs.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The shot's landscape is loaded: its season is awaited next.
 */
class LandscapeLoadedListener implements EventListener {
    LandscapeLoadedListener(ScreenshotController owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    final ScreenshotController owner;
    final Runnable callback;

    @Override
    public void onEvent(Event event) {
        owner.waitForSeasonThenRun(callback);
    }
}
