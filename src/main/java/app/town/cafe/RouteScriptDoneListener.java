/*
 * After a script finishes without being cancelled, sends the person away through the controller;
 * unlike RouteCompleteListener, it leaves the busy flag alone.
 */
package app.town.cafe;

import app.runtime.script.Script;
import yo.lib.yogl.town.man.Man;

class RouteScriptDoneListener implements Script.FinishListener {

	RouteScriptDoneListener (BenchDoorController benchDoorController, Man man) {
		this.controller = benchDoorController;
		this.man = man;
	}

	@Override
	public void onEvent(Script script)
	{
		if(script.isCancelled()) return;

		controller.sendManAway(man);
	}

	final BenchDoorController controller;
	final Man man;
}
