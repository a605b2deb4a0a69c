package yo.tv.ui;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * updates the location button colors when the ui manager changes
 */
class ColorListener implements EventListener {
        final LocationButton butt;


        ColorListener(final LocationButton butt) {
            this.butt = butt;
        }


        @Override
        public void onEvent(Event event) {
            // Recomputes label and icon tint, so keys changed on the ui manager take effect
            // without a full update.
            butt.updateColor();
        }

    }
