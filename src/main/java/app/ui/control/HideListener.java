/*
 * Starts a tooltip fade-out on any event; Tooltip wires it to its delay timer.
 */
package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class HideListener implements EventListener {
	final Tooltip owner;

	HideListener(Tooltip owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.animateAlpha(false);
	}
}
