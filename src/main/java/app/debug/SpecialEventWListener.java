/*
 * Triggers the landscape's special event "w" on the debug view's stage whenever an event reaches
 * this listener.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SpecialEventWListener implements EventListener {
	final DebugPanelController owner;

	SpecialEventWListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event e) {
		this.owner.app.getStageHolder().debugView.yoStage.getLandscape().specialEvent("w");
	}
}
