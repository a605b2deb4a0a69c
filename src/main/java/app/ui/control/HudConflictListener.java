/*
 * Passes each change signal from a HudReadConflict to its owner's reflectHudConflict, which
 * updates the skin's conflict flag.
 */
package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class HudConflictListener implements EventListener {

	final ContentControl owner;

	HudConflictListener(ContentControl owner) {

		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		
		owner.reflectHudConflict();
	}

}
