/*
 * Handles an item-menu event by hiding the keyboard first, then showing the menu for the event's
 * LocationEntry.
 */
package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ItemMenuListener implements EventListener {
	final LocationOrganizer owner;

	ItemMenuListener(LocationOrganizer owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.hideKeyboard();
		LocationEntry locationEntry = ((LocationSearchView.ItemMenuEvent)event).item;
		owner.showItemMenu(locationEntry);
	}
}
