/*
 * Calls the organizer's refresh for every event it receives, ignoring the event itself.
 */
package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RefreshListener implements EventListener {
	final LocationOrganizer owner;

	RefreshListener(LocationOrganizer owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		owner.refresh();
	}
}
