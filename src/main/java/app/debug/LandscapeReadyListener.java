/*
 * Handles panel button "a" by fetching the debug view stage's landscape; the returned value is not
 * kept.
 */
package app.debug;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LandscapeReadyListener implements EventListener {
	final DebugPanelController owner;

	LandscapeReadyListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event e) {
		this.owner.app.getStageHolder().debugView.yoStage.getLandscape();
	}
}
