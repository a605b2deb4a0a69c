/*
 * Advances the scroller's animation one step on each event, then flushes the current thread's
 * deferrer.
 */
package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.thread.ThreadRegistry;

class ReleaseListener implements EventListener {
	final ListScroller controller;

	ReleaseListener(ListScroller owner) {
		this.controller = owner;
	}

	@Override
	public void onEvent(Event event) {
		controller.stepAnimation();
		ThreadRegistry.current().getDeferrer().flush();
	}
}
