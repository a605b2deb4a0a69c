/*
 * Hands the worker's outcome back to its task once the worker finishes. A cancelled worker is
 * ignored, and an error ends the task through errorFinish. Otherwise the result is cast to a
 * table, stored in object, and the task is marked done.
 */
package app.flatbuffers;

import app.runtime.LoaderError;
import app.task.composite.ResultTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import com.google.flatbuffers.Table;

class LoadFinishListener implements Task2.TaskFinishListener {
	final ObjectLoadTask task;
	final ResultTask thread;

	LoadFinishListener(ObjectLoadTask task, ResultTask thread) {
		this.task = task;
		this.thread = thread;
	}

	@Override
	public void onFinish(TaskEvent event) {
		if (thread.isCancelled())
			return;
		LoaderError error = thread.getError();
		if (error != null) {
			task.errorFinish(error);
			return;
		}
		task.object = (Table) thread.getResult();
		task.done();
	}
}
