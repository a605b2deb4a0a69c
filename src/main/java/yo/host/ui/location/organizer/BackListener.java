/*
 * Forwards any event it receives to the organizer's onBackClick, ignoring the event's contents.
 */
package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class BackListener implements EventListener {
	final LocationOrganizer owner;

	BackListener(LocationOrganizer owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.onBackClick();
	}
}
