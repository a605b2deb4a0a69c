/*
 * Forwards each options change event unchanged through the controller's update signal, unless the
 * controller is disposing.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The options changed: the screen re-reads its settings (onUpdateSignal; onSettingsSignal is the
 * once-only "startup checks done" signal).
 */
class OptionsChangeListener implements EventListener {
    OptionsChangeListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        if (owner.disposing) return;
        // The original event is passed on as the payload, so receivers can read it.
        owner.onUpdateSignal.dispatch(event);
    }
}
