/*
 * Handles the end of a route script event: unless the script was cancelled, clears the
 * controller's busy flag and sends the person away.
 */
package app.town.cafe;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;
import yo.lib.yogl.town.man.Man;

class RouteCompleteListener implements EventListener {

	RouteCompleteListener (BenchDoorController benchDoorController, Man man) {
		this.controller = benchDoorController;
		this.man = man;
	}

    @Override
    public void onEvent (Event e){
		// The event must be a Script.ScriptEvent; any other event type fails with a
		// ClassCastException.
		Script s = ((Script.ScriptEvent) e).script;
		// A cancelled script leaves busy unchanged and does not move the person.
		if(s.isCancelled()) return;

    	controller.setBusy(false);
    	controller.sendManAway(man);
    }

	final BenchDoorController controller;
	final Man man;
}
