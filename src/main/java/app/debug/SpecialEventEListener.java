/*
 * Triggers the landscape's special event "e" on the debug view's stage; its sibling listeners
 * differ only in the key string.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SpecialEventEListener implements EventListener {
	final DebugPanelController owner;

	SpecialEventEListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event e) {
		this.owner.app.getStageHolder().debugView.yoStage.getLandscape().specialEvent("e");
	}
}
