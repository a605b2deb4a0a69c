/*
 * Calls AppIndexManager.updateIndex on each location manager change, so the event must arrive on
 * the main thread or updateIndex throws.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class StateRefreshListener implements EventListener {
        final AppIndexManager manager;

        StateRefreshListener(AppIndexManager appIndexManager) {
            this.manager = appIndexManager;
        }

        public void onEvent(Event event) {
            this.manager.updateIndex();
        }
    }
