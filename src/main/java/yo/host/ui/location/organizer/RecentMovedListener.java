package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.lib.model.location.LocationManager;

class RecentMovedListener implements EventListener {
    final LocationOrganizer organizer;


    RecentMovedListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        LocationManager.RecentMoved moved = (LocationManager.RecentMoved)event;
        // The moved recent's from and to positions are passed through unchanged.
        LocationOrganizer.moveRecent(this.organizer, moved.from, moved.to);
    }
}
