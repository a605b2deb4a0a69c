package yo.tv.ui;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * handles update event, updates button to show new locality name
 */
class UpdateEventListener implements EventListener {
        final LocationButton button;


        UpdateEventListener(LocationButton button) {
            this.button = button;
        }

        @Override
        public void onEvent(Event event) {
            // The location change may arrive on another thread, so the label refresh is posted to
            // the button's own thread.
            button.getThreadController().post(new UpdateRunnable(this));
        }

    }
