/*
 * Reacts to any event it receives by reapplying the controller's region settings; the event's
 * contents are ignored.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ReloadEventListener implements EventListener {
    ReloadEventListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        owner.applyRegionSettings();
    }
}
