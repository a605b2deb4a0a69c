/*
 * Posted by ResultThreadRunnable to the task's thread controller; running it calls the owning
 * task's onRunFinish on that thread.
 */
package app.task.composite;

/**
 * Finishes a ResultTask on its own thread once its doRun has returned.
 */
class ResultFinishRunnable implements Runnable {

	final ResultThreadRunnable owner;

	ResultFinishRunnable(ResultThreadRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.onRunFinish();
	}

}
