/*
 * Handles the reload button's action by posting a ReloadRunnable to the app's mainThreadController
 * instead of reloading inside the event callback.
 */
package yo.tv.ui;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ReloadListener implements EventListener {
        final TvScreenController controller;

        ReloadListener(final TvScreenController controller) {
            this.controller = controller;
        }

        @Override
        public void onEvent(Event event) {
            App.getInstance().mainThreadController.post(new ReloadRunnable(this));
        }

    }
