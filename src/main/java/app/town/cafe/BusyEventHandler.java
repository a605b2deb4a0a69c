/*
 * Event listener that marks its BenchDoorController busy on any event, which also updates the gate
 * location.
 */
package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class BusyEventHandler implements EventListener {
	final BenchDoorController controller;

	BusyEventHandler(BenchDoorController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event event) {
		controller.setBusy(true);
	}
}
