/*
 * Captures the arguments of an add so the add can be posted and later replayed as
 * composite.addThreadSafe on the thread that runs it.
 */
package app.task.composite;

/**
 * Adds a child on the composite's thread.
 */
class AddTaskRunnable implements Runnable {

	final CompositeTask composite;

	final Task2 task;

	final boolean skipError;

	final String mode;

	AddTaskRunnable(CompositeTask composite, Task2 task, boolean skipError, String mode) {
		this.composite = composite;
		this.task = task;
		this.skipError = skipError;
		this.mode = mode;
	}

	@Override
	public void run() {
		composite.addThreadSafe(task, skipError, mode);
	}

}
