package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Marks the controller busy when its event fires.
 */
class RouteFlagOnOtherListener implements EventListener {

	RouteFlagOnOtherListener (BenchDoorController benchDoorController) {
		this.controller = benchDoorController;
	}

    @Override
    public void onEvent (Event e){
    	controller.setBusy(true);
    }

	final BenchDoorController controller;

}
