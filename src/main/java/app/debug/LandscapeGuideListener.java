/*
 * Handles panel button "b": it fetches the debug view stage's landscape and discards the result,
 * then posts OpenGuideTask to the main-thread controller.
 */
package app.debug;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LandscapeGuideListener implements EventListener {
	final DebugPanelController owner;

	LandscapeGuideListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event e) {
		this.owner.app.getStageHolder().debugView.yoStage.getLandscape();
		App.getInstance().mainThreadController.post(new OpenGuideTask(this));
	}
}
