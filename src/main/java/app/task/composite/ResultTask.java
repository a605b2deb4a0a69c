/*
 * Each start spawns a fresh thread named after the task's uin; the result comes back through
 * ResultThreadRunnable and onRunFinish.
 */
package app.task.composite;

import android.support.annotation.WorkerThread;

import app.runtime.LoaderError;

/**
 * Runs doRun on a thread of its own, then finishes on the task's thread: with myThreadError when
 * doRun set one, with success otherwise. The result is kept for the finish listeners.
 */
public abstract class ResultTask<T> extends Task2 {

	/**
	 * Set by doRun instead of throwing.
	 */
	protected volatile LoaderError myThreadError;

	private volatile T myResult;

	@Override
	protected void doStart() {
		// Cleared so a retried run does not finish with the previous run's error.
		myThreadError = null;
		Thread thread = new Thread(new ResultThreadRunnable(this), "ResultTask-" + getUin());
		thread.start();
	}

	@WorkerThread
	protected abstract void doRun();

	final void onRunFinish() {
		// A task that was cancelled or finished while doRun ran is left alone.
		if (!isRunning()) {
			return;
		}
		if (myThreadError != null) {
			errorFinish(myThreadError);
			return;
		}
		done();
	}

	public T getResult() {
		return myResult;
	}

	public void setResult(T result) {
		myResult = result;
	}

}
