/*
 * Unpacks a LocationOrganizer.FinishEvent into its action, value and extra fields and passes them
 * to MainFragment.onLocationOrganizerFinish. Any other event type throws on the cast.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.ui.location.organizer.LocationOrganizer;

class PageOpenListener implements EventListener {
        final MainFragment fragment;

        PageOpenListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void onEvent(Event event) {
            LocationOrganizer.FinishEvent actionEvent = (LocationOrganizer.FinishEvent) event;
            this.fragment.onLocationOrganizerFinish(actionEvent.action, actionEvent.value, actionEvent.extra);
        }
    }
