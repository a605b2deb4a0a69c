/*
 * Finishes the ThreadedTask behind the given RunTaskRunnable by calling its done.
 */
package app.task.composite;

class DoneRunnable implements Runnable {

	final RunTaskRunnable owner;

	DoneRunnable(RunTaskRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.done();
	}

}
