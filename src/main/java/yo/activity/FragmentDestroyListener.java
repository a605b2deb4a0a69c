/*
 * Event listener that asks MainFragment to refresh its screen state each time the event it is
 * registered for fires.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FragmentDestroyListener implements EventListener {
        final MainFragment fragment;

        FragmentDestroyListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void onEvent(Event event) {
            fragment.refreshScreenState();
        }
    }
