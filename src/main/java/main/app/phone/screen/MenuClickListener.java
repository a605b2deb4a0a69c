/*
 * Handles the landscape menu button's action by passing a MenuClickRunnable, which holds this
 * listener and so its controller, to the app executor.
 */
package main.app.phone.screen;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class MenuClickListener implements EventListener {
    final AppPhoneScreenController controller;

    MenuClickListener(AppPhoneScreenController controller) {
        this.controller = controller;
    }

    // The menu action runs on the app executor.
    @Override
    public void onEvent(Event event) {
        App.getInstance().executor.execute(new MenuClickRunnable(this));
    }
}
