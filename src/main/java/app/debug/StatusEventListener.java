/*
 * Refreshes the landscape manager on an event, but only while the app's tutorialTask is non-null;
 * otherwise the event is ignored.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class StatusEventListener implements EventListener {
	final DebugPanelController owner;

	StatusEventListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event e) {
		if (this.owner.app.tutorialTask == null) {
			return;
		}
		this.owner.app.getLandscapeManager().refresh();
	}
}
