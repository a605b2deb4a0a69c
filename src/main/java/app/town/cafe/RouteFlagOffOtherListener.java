package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Clears the controller's busy flag when its event fires.
 */
class RouteFlagOffOtherListener implements EventListener {

	RouteFlagOffOtherListener (BenchDoorController benchDoorController) {
		this.controller = benchDoorController;
	}

    @Override
    public void onEvent (Event e){
    	controller.setBusy(false);
    }

	final BenchDoorController controller;

}
