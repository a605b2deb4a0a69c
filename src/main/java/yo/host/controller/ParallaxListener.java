/*
 * Forwards parallax source changes to the controller, posting the update onto the location's
 * thread so the stage rotation changes there and not on the caller's thread.
 */
package yo.host.controller;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ParallaxListener implements EventListener {
	final YoStageController controller;
	
	ParallaxListener(YoStageController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		// update parallax on the location's thread
		this.controller.stage.getModel().getLocation().getThreadController().post(new UpdateParallaxTask(this));
	}

};
