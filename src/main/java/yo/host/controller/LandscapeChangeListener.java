package yo.host.controller;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Moves the alarm-clock listener from the old landscape to the new one, so only the current
 * landscape can open the alarm list.
 */
class LandscapeChangeListener implements EventListener {
	final YoStageController controller;
	
	LandscapeChangeListener(YoStageController controller){ 
		this.controller = controller;
	}
	
	@Override
	public void onEvent(Event e) {
		// if current landscape remove landscapeListener
		if (this.controller.landscape != null) {
			this.controller.landscape.onHostEvent.removeListener(this.controller.openAlarmClockListener);
		}
		// update current landscape
		this.controller.landscape = this.controller.stage.getLandscape();
		// add listener to new landscape if not null
		if (this.controller.landscape != null) {
			this.controller.landscape.onHostEvent.add(this.controller.openAlarmClockListener);
		}

		// call onLandscapeChanged
		this.controller.onLandscapeChanged();
	}

};
