/*
 * Posts a TvHomeRunnable to the app's mainThreadController for each event it receives, keeping the
 * fragment work out of the callback.
 */
package yo.tv.ui;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TvHomeListener implements EventListener {
        final TvScreenController controller;

        TvHomeListener(final TvScreenController controller) {
            this.controller = controller;
        }

        @Override
        public void onEvent(Event event) {
            App.getInstance().mainThreadController.post(new TvHomeRunnable(this));
        }

    }
