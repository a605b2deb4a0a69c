package app.task.composite;

/**
 * Finishes a ResultTask on its own thread once its doRun has returned.
 */
class ResultFinishRunnable implements Runnable {

	final ResultThreadRunnable owner;

	ResultFinishRunnable(ResultThreadRunnable o_) {
		owner = o_;
	}

	@Override
	public void run() {
		owner.owner.onRunFinish();
	}

}
