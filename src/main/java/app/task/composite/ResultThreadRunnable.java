/*
 * Worker-thread body of a ResultTask: it runs doRun, logs any RuntimeException and turns it into
 * the task's myThreadError, then posts the finish to the task's thread.
 */
package app.task.composite;

import app.runtime.AppLog;
import app.runtime.LoaderError;

/**
 * Runs the task's doRun on the worker thread, then hands the outcome back to the task's thread.
 */
class ResultThreadRunnable implements Runnable {

	final ResultTask owner;

	ResultThreadRunnable(ResultTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			owner.doRun();
		}
		catch (RuntimeException e) {
			AppLog.errorWithCause("ResultTask.doRun() failed, task=" + owner, e);
			owner.myThreadError = new LoaderError(e);
		}
		// Posted after a failure too, so onRunFinish decides the outcome on the task's own thread.
		owner.myThreadController.post(new ResultFinishRunnable(this));
	}

}
