/*
 * Carries a disk-load result to the task's thread, where it passes the task's parsed data and the
 * error to onLoaded.
 */
package app.json;

import app.runtime.LoaderError;

class LoadCompletion implements Runnable {
	final JsonDiskLoadTask.AsyncLoader loader;
	final LoaderError result;

	LoadCompletion(final JsonDiskLoadTask.AsyncLoader loader, final LoaderError result) {
		this.loader = loader;
		this.result = result;
	}

	@Override
	public void run() {
		final JsonDiskLoadTask task = loader.getTask();
		task.onLoaded(task.data, this.result);
	}
}
