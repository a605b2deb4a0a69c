/*
 * Triggers the landscape's special event "r" on the debug view's stage whenever an event reaches
 * this listener.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SpecialEventRListener implements EventListener {
	final DebugPanelController owner;

	SpecialEventRListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event e) {
		this.owner.app.getStageHolder().debugView.yoStage.getLandscape().specialEvent("r");
	}
}
