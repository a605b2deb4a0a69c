/*
 * On the timer event, posts a StopContentTask to the GL thread.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The app stayed stopped for the landscape timer: the landscape goes to sleep.
 */
class LandscapeTimerListener implements EventListener {
    LandscapeTimerListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Acts only while the controller's stopped flag is still set when the event arrives.
        if (owner.disposing || !owner.stopped) return;
        owner.glThread.post(new StopContentTask(owner));
    }
}
