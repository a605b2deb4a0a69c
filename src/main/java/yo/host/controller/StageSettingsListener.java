/*
 * Turns option change events into a settings re-apply posted to the stage's own thread.
 */
package yo.host.controller;

import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class StageSettingsListener implements EventListener {
	final YoStageController controller;
	
	StageSettingsListener(YoStageController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		DisplayObject stage = this.controller.stage;
		// release() sets the stage to null, so an option event that arrives after release is
		// ignored.
		if (stage == null) {
			// I released controller already
			return;
		}
		stage.getThreadController().post(new ApplyStageSettingsTask(this));
	}
};
