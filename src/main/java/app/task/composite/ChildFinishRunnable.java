/*
 * Settles one finished child on its composite. It unhooks the child's listeners, drops its stored
 * options, takes it out of the pool and counts it. It then either finishes the composite with the
 * child's error or lets validatePool start the next queued child or finish.
 */
package app.task.composite;

import app.runtime.AppLog;

import java.util.Map;

class ChildFinishRunnable implements Runnable {

	final ChildFinishListener owner;

	final Task2 task;

	ChildFinishRunnable(ChildFinishListener owner, Task2 task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		owner.composite.removeActiveTaskListeners(task);
		if (owner.composite.myIsWatcher) {
			owner.composite.removeChild(task);
		}

		if (owner.composite.myIsDisposed) {
			AppLog.assertFail("CompositeTask.onChildFinish(), task has been disposed already");
			return;
		}

		int uin = task.getUin();
		Map<String, String> data = owner.composite.myTaskDataMap.get(uin);
		owner.composite.myTaskDataMap.remove(uin);

		int index = owner.composite.myPool.indexOf(task);
		// Once the composite has finished, a child missing from the pool is ignored quietly;
		// otherwise the miss is reported.
		if (index == -1) {
			if (owner.composite.myIsFinished) {
				return;
			}
			AppLog.assertFail("CompositeTask.onChildFinish(), task not found in pool, "
					+ "task.name=" + task.getName() + ", this.name=" + owner.composite.getName() + ", this.cancelled="
					+ owner.composite.myIsCancelled + ", this.disposed=" + owner.composite.myIsDisposed);
			return;
		}
		owner.composite.myPool.remove(index);

		owner.composite.myFinishedTaskCount++;

		// A cancelled composite keeps only the bookkeeping above and starts nothing further.
		if (owner.composite.myIsCancelled) {
			return;
		}

		if (task.getError() != null && !data.containsKey("skipError")) {
			owner.composite.errorFinish(task.getError());
			return;
		}

		owner.composite.validatePool();
	}

}
