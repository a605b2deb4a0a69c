/*
 * Passes each location organizer event, together with the fragment, to the static
 * MainFragment.dispatchOpenActivity. An event of any other type fails the cast.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.ui.location.organizer.event.LocationOrganizerEvent;

class OrganizerEventListener implements EventListener {
        final MainFragment fragment;

        OrganizerEventListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void onEvent(Event event) {
            MainFragment.dispatchOpenActivity(this.fragment, (LocationOrganizerEvent) event);
        }
    }
