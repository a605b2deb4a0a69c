/*
 * The index walks the list. doStart sets it to zero, and each child's end raises it and starts the
 * next child through runSubScript, so a restart replays from the first child.
 */
package app.runtime.script;

import java.util.ArrayList;

/**
 * Runs its scripts one after another, as its sub-scripts; it finishes after the last one.
 */
public class ScriptGroup extends Script {

	private final ArrayList<Script> myScripts = new ArrayList<Script>();
	private int myIndex;

	private final FinishListener onChildFinish = new FinishListener() {
		@Override
		public void onEvent(Script script) {
			// A cancelled group clears its sub-script before cancelling it, so that end never
			// arrives here; a child cancelled from outside still counts as ended, and the group
			// moves on.
			if (!myIsRunning) {
				return;
			}
			myIndex++;
			next();
		}
	};

	public void add(Script script) {
		myScripts.add(script);
	}

	public int size() {
		return myScripts.size();
	}

	@Override
	protected void doStart() {
		myIndex = 0;
		next();
	}

	private void next() {
		// An empty group finishes inside start.
		if (myIndex >= myScripts.size()) {
			finish();
			return;
		}
		runSubScript(myScripts.get(myIndex), onChildFinish);
	}

}
