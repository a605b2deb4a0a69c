/*
 * Handles the settings button's action by posting an InspectorRunnable to the app's
 * mainThreadController, so settings open there instead of inside the event callback.
 */
package yo.tv.ui;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class InspectorListener implements EventListener {
        final TvScreenController controller;

        InspectorListener(final TvScreenController controller) {
            this.controller = controller;
        }


        @Override
        public void onEvent(Event event) {
            App.getInstance().mainThreadController.post(new InspectorRunnable(this));
        }

    }
