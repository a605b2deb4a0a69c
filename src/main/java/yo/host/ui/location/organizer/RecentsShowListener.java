package yo.host.ui.location.organizer;

import android.view.View;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RecentsShowListener implements EventListener {
    final LocationOrganizer organizer;


    RecentsShowListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        // This only shows the progress view. Hiding it is left to other code.
        this.organizer.progressView.setVisibility(View.VISIBLE);
    }
}
