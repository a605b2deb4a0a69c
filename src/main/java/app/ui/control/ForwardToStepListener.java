/*
 * Event listener that ignores the event and calls forwardToStep on its ForwardTarget owner.
 */
package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForwardToStepListener implements EventListener {

	final ForwardTarget owner;

	ForwardToStepListener(ForwardTarget owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event e) {
		owner.forwardToStep();
	}

}
