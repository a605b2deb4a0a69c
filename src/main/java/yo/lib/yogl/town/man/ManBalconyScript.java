/*
 * Runs a balcony visit as a chain of sub-scripts: with the Profile armature and direction 1, the
 * man walks to endX, watches for a random time, walks back to startX and then finishes, after
 * which an uncancelled finish calls exited(). myState records which walk has ended, so the shared
 * onWalkFinish listener knows whether to start the wait or to finish; a cancelled sub-script stops
 * the chain.
 */
package yo.lib.yogl.town.man;

import app.runtime.event.EventListener;
import app.runtime.event.Event;
import app.runtime.script.Script;

import yo.lib.yogl.town.creature.ProfileWalkScript;

public class ManBalconyScript extends ManScript {
	
	private static final int ENTERING = 1;
	private static final int WATCHING = 2;
	private static final int EXITING = 3;
	public int startX = 0;
	public int endX = 0;
	private int myState = ENTERING;
	private Script myWaitScript;

	private EventListener onWalkFinish = new EventListener() {
		@Override public void onEvent(Event event) {
			Script walk = ((Script.ScriptEvent)event).script;
			walk.onFinishSignal.remove(onWalkFinish);
			if (walk.isCancelled()) return;

			if (myState == ENTERING) {
				myState = WATCHING;
				// Watch time is 1000 + random * 10000, so 1000 to 11000; one visit in a hundred
				// waits 10000 to 110000 instead.
				long tick = (long)(1000 + (Math.random() * 10) * 1000);
				if (Math.random() < 0.01) tick = (long)(10000 + (Math.random() * 100) * 1000);
				myWaitScript = new Script(tick);
				myWaitScript.onFinishSignal.add(onWaitFinish);
				runSubScript(myWaitScript);
			} else if (myState == EXITING) {
				finish();
			}
		}
	};
	
	private EventListener onWaitFinish = new EventListener() {
		@Override public void onEvent(Event event) {
			Script script = ((Script.ScriptEvent)event).script;
			if (script.isCancelled()) return;
			myState = EXITING;
			myWaitScript.onFinishSignal.remove(onWaitFinish);
			myWaitScript = null;
			ProfileWalkScript walk = new ProfileWalkScript(myMan);
			walk.setTargetX(startX);
			walk.checkTargetOnTick = true;
			walk.onFinishSignal.add(onWalkFinish);
			runSubScript(walk);
		}
	};

	
	public ManBalconyScript(Man man) {
		super(man);
	}

	@Override
	protected void doFinish() {
		if (myIsCancelled) return;
		myMan.exited();
	}

	@Override
	protected void doStart() {
		myMan.getBody().selectArmature("Profile");
		myMan.setDirection(1);
		myState = ENTERING;
		ProfileWalkScript walk = new ProfileWalkScript(myMan);
		walk.setTargetX(endX);
		walk.checkTargetOnTick = true;
		walk.onFinishSignal.add(onWalkFinish);
		runSubScript(walk);
	}

}
