package app.task.composite;

/**
 * Adds a child on the composite's thread.
 */
class AddTaskRunnable implements Runnable {

	final CompositeTask composite;

	final Task2 task;

	final boolean skipError;

	final String mode;

	AddTaskRunnable(CompositeTask c_, Task2 t_, boolean s_, String m_) {
		composite = c_;
		task = t_;
		skipError = s_;
		mode = m_;
	}

	@Override
	public void run() {
		composite.addThreadSafe(task, skipError, mode);
	}

}
