package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SearchViewSelectListener implements EventListener {
    final LocationOrganizer organizer;


    SearchViewSelectListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        LocationSearchView.ItemSelectEvent selectEvent = (LocationSearchView.ItemSelectEvent)event;
        // The event is cast to ItemSelectEvent, so only that event type may be sent here.
        LocationOrganizer.selectItem(this.organizer, selectEvent.item);
    }
}
