/*
 * Listens for options changes and posts an InvalidateRunnable to the screen controller's own
 * thread controller, instead of invalidating inside the event callback.
 */
package yo.tv.ui;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class InvalidateListener implements EventListener {
        final TvScreenController controller;


        InvalidateListener(final TvScreenController controller) {
            this.controller = controller;
        }


        @Override
        public void onEvent(Event event) {
            controller.getThreadController().post(new InvalidateRunnable(this));
        }

    }
