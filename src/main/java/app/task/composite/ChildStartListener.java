/*
 * Listens for a child's start: it starts a watcher composite that is not yet running, and the
 * composite recomputes its progress on every child start.
 */
package app.task.composite;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * A child started on its own: it joins the pool, and a watcher starts running with it.
 */
class ChildStartListener implements EventListener {

	final CompositeTask composite;

	ChildStartListener(CompositeTask composite) {
		this.composite = composite;
	}

	@Override
	public void onEvent(Event e) {
		if (composite.myIsWatcher && !composite.isRunning()) {
			composite.start();
		}
		composite.updateProgress();
	}

}
