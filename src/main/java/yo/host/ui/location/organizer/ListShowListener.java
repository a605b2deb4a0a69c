package yo.host.ui.location.organizer;

import android.view.View;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ListShowListener implements EventListener {
    final LocationOrganizer organizer;


    ListShowListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        // This only shows the progress view.
        this.organizer.progressView.setVisibility(View.VISIBLE);
    }
}
