/*
 * Adapts a Runnable to the script framework.
 */
package app.core.script;

import app.runtime.script.Script;

/**
 * A script that runs its runnable once, when started, and finishes.
 */
public class RunnableScript extends Script {

	private final Runnable myRunnable;

	public RunnableScript(Runnable runnable) {
		myRunnable = runnable;
	}

	@Override
	protected void doStart() {
		myRunnable.run();
		// finish follows only a normal return; an exception from the runnable skips it.
		finish();
	}

}
