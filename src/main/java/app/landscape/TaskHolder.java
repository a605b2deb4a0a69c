/*
 * Holds at most one task. setTask detaches the previous task and cancels it if it is running, then
 * listens to the new task's finish signal before starting it. The finish listener empties the
 * slot.
 */
package app.landscape;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;

/**
 * Runs one landscape task at a time: setTask() starts it, and it is let go when it finishes.
 */
public class TaskHolder {
	private Task2 myTask;

	private EventListener onTaskFinish = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (myTask == null) return;
			myTask.onFinishSignal.removeListener(this);
			myTask = null;
		}
	};

	public Task2 getTask() {
		return myTask;
	}

	public void setTask(Task2 task) {
		if (myTask != null) {
			myTask.onFinishSignal.removeListener(onTaskFinish);
			if (myTask.isRunning()) myTask.cancel();
		}
		myTask = task;
		if (task == null) return;
		// The listener is added before start, so a task that finishes during start is still seen.
		task.onFinishSignal.add(onTaskFinish);
		task.start();
	}
}
