/*
 * Recomputes the composite's progress from its pool. On a composite already disposed, it reports
 * an assertion failure and does nothing else.
 */
package app.task.composite;

import app.runtime.AppLog;

class ProgressRunnable implements Runnable {

	final ProgressListener owner;

	ProgressRunnable(ProgressListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CompositeTask composite = owner.composite;
		if (composite.myIsDisposed) {
			AppLog.assertFail("CompositeTask.onChildProgress(), task has been disposed already");
			return;
		}
		composite.updateProgress();
	}

}
