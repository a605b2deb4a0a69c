/*
 * When a walk script finishes normally, starts a door script that takes the same person through
 * the controller's door location.
 */
package app.town.cafe;

import app.runtime.script.Script;
import yo.lib.yogl.town.man.DoorScript;
import yo.lib.yogl.town.man.Man;

class DoorEntryScriptListener implements Script.FinishListener {

	DoorEntryScriptListener (BenchDoorController benchDoorController, Man man) {
		this.controller = benchDoorController;
		this.man = man;
	}

	@Override
	public void onEvent (Script finishedScript)
	{
		// A cancelled script means the walk was interrupted, so no door script is started.
		if(finishedScript.isCancelled()) return;

		DoorScript script = new DoorScript(man, controller.doorLocation);
		script.direction = 3;
		man.runScript(script);
	}

	final BenchDoorController controller;
	final Man man;
}
