package yo.host.ui.location.organizer;

import android.view.View;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ListShowListener implements EventListener {
    final LocationOrganizer fragment;


    ListShowListener(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        // This only shows the progress view.
        this.fragment.progressView.setVisibility(View.VISIBLE);
    }
}
