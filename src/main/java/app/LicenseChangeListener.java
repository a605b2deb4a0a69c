/*
 * On the event, asks the controller to recompute its weather day count unless it is disposing; the
 * event's content is not read.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The licence changed: the forecast days shown follow it.
 */
class LicenseChangeListener implements EventListener {
    LicenseChangeListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        if (owner.disposing) return;
        owner.updateWeatherDayCount();
    }
}
