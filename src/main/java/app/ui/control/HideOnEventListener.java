/*
 * Marks the tooltip dismissed and fades it out; Tooltip registers it on onMotion while the tooltip
 * is on a stage.
 */
package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class HideOnEventListener implements EventListener {
	final Tooltip owner;

	HideOnEventListener(Tooltip owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		owner.dismissed = true;
		owner.animateAlpha(false);
	}
}
