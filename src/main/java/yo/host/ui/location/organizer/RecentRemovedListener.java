package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RecentRemovedListener implements EventListener {
    final LocationOrganizer organizer;


    RecentRemovedListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        LocationSearchView.ItemRemoveEvent removeEvent = (LocationSearchView.ItemRemoveEvent) event;
        // The position indexes the view's current item list, so it must still point at the removed
        // entry when this runs.
        LocationEntry entry = (LocationEntry) this.organizer.searchView.getItems().get(removeEvent.position);
        this.organizer.locationManager.removeRecent(entry.id);
        this.organizer.recentsChanged = true;
    }
}
