/*
 * Event listener that ignores the event and calls forwardToEnd on the ForwardTarget it was built
 * with.
 */
package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForwardToEndListener implements EventListener {

	final ForwardTarget owner;

	ForwardToEndListener(ForwardTarget owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		owner.forwardToEnd();
	}
}
