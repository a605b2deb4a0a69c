/*
 * Applies a resolution choice to a task. Retry is passed on with the skip flag only while the task
 * has an error; declining retry finishes the task.
 */
package app.task.composite;

import app.runtime.AppLog;

class RetryOrFinishCallback implements TaskEvent.ResolutionCallback {	
	
	final Task2 task;
	
	
	RetryOrFinishCallback(Task2 task) {
		this.task = task;
	}
	
	
	@Override
	public void onResolved(boolean retry, boolean skip) {
		if (retry) {
			if (task.myError == null) {
				AppLog.debug("Task.retry() skipped, task=" + task);
				return;
			}
			task.retry(skip);
		}
		else {
			task.finish();	
		}
	}
	
}
