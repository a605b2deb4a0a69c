/*
 * On each event, reports an interaction to the GL controller and closes the location organizer
 * when one exists and is active; a null organizer is skipped.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ResumeEventListener implements EventListener {
    final MainFragment activity;

    ResumeEventListener(MainFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Event event) {
        this.activity.glController.onInteraction();
        if (this.activity.locationOrganizer != null) {
            if (this.activity.locationOrganizer.isActive()) {
                this.activity.locationOrganizer.close();
            }
        }
    }
}
