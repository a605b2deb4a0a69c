/*
 * Calls the panel controller's refresh directly on whatever thread dispatches the event, without
 * posting it anywhere.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class DelegatingRefreshListener implements EventListener {
	final DebugPanelController owner;
	
	DelegatingRefreshListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event event) {
		this.owner.refresh();
	}
}
