/*
 * On the timer event, sets the controller's location holder inactive.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The app stayed stopped for the UI timer: the HUD's skin goes until the app starts again.
 */
class UiTimerListener implements EventListener {
    UiTimerListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Acts only if the stopped flag is still set when the event arrives.
        if (owner.disposing || !owner.stopped) return;
        owner.locationHolder.setActive(false);
    }
}
