/*
 * Wraps a DoorScript so the street door location is marked busy while it runs. Starting sets the
 * flag and runs the door script as a sub-script, and that script's finish clears the flag and
 * finishes this one. Cancelling also cancels a door script that is still running.
 */
package yo.lib.yogl.town.street;

import app.runtime.AppLog;
import app.runtime.script.Script;

import yo.lib.yogl.town.man.DoorScript;
import yo.lib.yogl.town.man.Man;

public class StreetDoorScript extends Script {
	public DoorScript doorScript;
	private StreetDoorLocation myLocation;
	
	private Script.FinishListener onDoorScriptFinish = new Script.FinishListener(){
		@Override
		public void onEvent(Script e) {
			// A door-script finish that arrives after this script has stopped running is ignored.
			if (!isRunning()) return;
			if (myStarted) {
				myLocation.setBusy(false);
			}
			finish();
		}
	};

	public StreetDoorScript(StreetDoorLocation streetDoor, Man man) {
		myLocation = streetDoor;
		doorScript = new DoorScript(man, myLocation);
	}
	
	@Override
	protected void doFinish() {
		if (isCancelled()) {
			if (doorScript.isRunning()) {
				doorScript.cancel();
			}
		}
	}

	@Override
	protected void doStart() {
		// A busy door is only logged; the script still takes it.
		if (myLocation.isBusy() && doorScript.getMan().getDirection() == 3) {
			AppLog.error("DoorScript.doStart(), the door is busy");
		}
		myLocation.setBusy(true);
		runSubScript(doorScript, onDoorScriptFinish);
	}
	
}
