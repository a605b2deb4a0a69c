/*
 * Raises onSpawn after random delays while the unit count is below the expected count. The count
 * setters mark the state invalid and call validate, which reuses one delay script: it cancels and
 * restarts it, or stops it once the target is met. A finished delay does not restart itself, so
 * the owner must call schedule or setUnitCount again to get the next spawn.
 */
package yo.lib.yogl.town.street;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.script.Script;

import rs.lib.time.Ticker;
import rs.lib.util.RandomUtils;

public class UnitSpawnController {
	
	public Signal onSpawn;
	
	/**
	 * When not -1, this value replaces the random delay.
	 */
	public long fixedDelay = -1;
	
	private Script myDelayScript;
	private Ticker myTicker;
	private int myExpectedUnitCount;
	private int myUnitCount;
	private float myAverageUnitLife;
	private boolean myIsInvalid;
	
	public UnitSpawnController(Ticker ticker) {
		this.onSpawn = new Signal();
		
		myExpectedUnitCount = 0;
		myUnitCount = 0;
		myAverageUnitLife = 1000;
		myIsInvalid = false;
		myTicker = ticker;
	}

	public void schedule() {
		validate();
	}
	
	public void setAverageUnitLife(float value) {
		// Unlike the count setters, this does not validate; the new life takes effect at the next
		// schedule or count change.
		if (myAverageUnitLife == value) return;
		myAverageUnitLife = value;
		myIsInvalid = true;
	}
	
	public void setExpectedUnitCount(int value) {
		if (myExpectedUnitCount == value) return;
		myExpectedUnitCount = value;
		myIsInvalid = true;
		validate();
	}

	public void setUnitCount(int value) {
		if (myUnitCount == value) return;
		myUnitCount = value;
		myIsInvalid = true;
		validate();
	}

	public void dispose() {
		if (myDelayScript != null) {
			if (myDelayScript.isRunning()) {
				myDelayScript.cancel();
			}
			myDelayScript = null;
		}
	}
	
	public void cancel() {
		if (myDelayScript != null) {
			if (myDelayScript.isRunning()) {
				myDelayScript.cancel();
			}
		}
	}
	
	private void validate() {
		// Nothing happens while a delay is running and nothing changed, so repeated calls to
		// schedule do not restart the wait.
		if (myIsInvalid || myDelayScript == null || !myDelayScript.isRunning()) {
			myIsInvalid = false;
			if (myDelayScript == null) {
				myDelayScript = new Script(1000);
				myDelayScript.setTicker(myTicker);
				myDelayScript.onFinishSignal.add(onDelay);
			}
			if (myDelayScript.isRunning()) {
				myDelayScript.cancel();
			}
			boolean shouldPlay = myUnitCount < myExpectedUnitCount;
			myDelayScript.setPlay(shouldPlay);
			if (shouldPlay) {
				// With average life 1000 and 4 expected units, the average is 250 and the delay is
				// drawn from 125 to 375. The division runs only when the count is below the
				// expected count.
				float average = myAverageUnitLife / myExpectedUnitCount;
				float min = 0.5f * average;
				float max = average * 1.5f;
				long nextDelay = (long)RandomUtils.randomFloat(min, max);
				long delay = fixedDelay != -1 ? fixedDelay : nextDelay;
				myDelayScript.setDelay(delay);
				myDelayScript.start();
			}
		}
	}
	
	private EventListener onDelay = new EventListener() {

		@Override
		public void onEvent(Event e) {
			Script.ScriptEvent event = (Script.ScriptEvent)e;
			Script script = event.script;
			// Finishes caused by cancel() fire no spawn.
			if (script.isCancelled()) {
				return;
			}
			onSpawn.dispatch(null);
		}
		
	};

}
