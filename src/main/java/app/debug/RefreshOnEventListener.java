/*
 * On an Options change, posts DebugRefreshTask to the app's GL thread, so refresh runs there
 * instead of on the thread that dispatched the event.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RefreshOnEventListener implements EventListener {
	final DebugPanelController owner;

	RefreshOnEventListener (DebugPanelController owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		this.owner.app.glThread.post(new DebugRefreshTask(this));
	}
}
