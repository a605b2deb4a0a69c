/*
 * Reacts to mode switches in the location organizer.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.ui.location.organizer.event.ModeSwitchEvent;

class ModeSwitchListener implements EventListener {
        final MainFragment fragment;

        ModeSwitchListener(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void onEvent(Event event) {
            int index = ((ModeSwitchEvent) event).mode;
            // Modes 1 and 2 first ask for location permission and pass the result, along with the
            // mode, through ToggleCallback; any other mode is ignored.
            if (index == 1 || index == 2)
                this.fragment.requestLocationPermission(new ToggleCallback(this, index));
        }
    }
