/*
 * On an Options change, posts an FpsRefreshTask through ThreadRegistry.current(), so visibility is
 * re-evaluated later rather than inside the event dispatch.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.thread.ThreadRegistry;

class FpsEventListener implements EventListener {
	final FpsOverlay owner;

	FpsEventListener (FpsOverlay owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event event) {
		ThreadRegistry.current().post(new FpsRefreshTask(this));
	}
}
