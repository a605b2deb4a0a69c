/*
 * Forwards the position carried by an ItemRemovedEvent to the organizer's onItemRemoved; any other
 * event type fails the cast.
 */
package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ItemRemovedListener implements EventListener {
	final LocationOrganizer owner;

	ItemRemovedListener(LocationOrganizer owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		LocationSearchView.ItemRemovedEvent e = (LocationSearchView.ItemRemovedEvent) event;
		owner.onItemRemoved(e.position);
	}
}
