/*
 * Event listener that calls MainFragment.afterAppReady on every event, whatever its type or
 * payload.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FragmentRefreshListener implements EventListener {
        final MainFragment fragment;

        FragmentRefreshListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void onEvent(Event event) {
            this.fragment.afterAppReady();
        }
    }
