/*
 * Calls the task's doRun on whatever thread executes this runnable, then posts the task's done
 * through its thread controller.
 */
package app.task.composite;

class RunTaskRunnable implements Runnable {

	final ThreadedTask owner;

	RunTaskRunnable(ThreadedTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.doRun();
		owner.myThreadController.post(new DoneRunnable(this));
	}

}
