/*
 * Watches Options.onChange for the phone screen; each event posts an InvalidateRunnable to the
 * controller's thread controller rather than invalidating on the caller's thread.
 */
package main.app.phone.screen;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class OptionsChangeListener implements EventListener {
    final AppPhoneScreenController controller;

    OptionsChangeListener(AppPhoneScreenController controller) {
        this.controller = controller;
    }

    // Options changed: schedule a relayout on the controller's thread.
    @Override
    public void onEvent(Event event) {
        this.controller.getThreadController().post(new InvalidateRunnable(this));
    }
}
