/*
 * Delivers a disk-save outcome to JsonDiskSaveTask.onSaved when run; a null result means success.
 */
package app.json;

import app.runtime.LoaderError;

class SaveCompletion implements Runnable {
	final LoaderError result;
	final JsonDiskSaveTask loader;

	SaveCompletion(final JsonDiskSaveTask loader, final LoaderError result) {
		this.loader = loader;
		this.result = result;
	}

	@Override
	public void run() {
		this.loader.onSaved(this.result);
	}
}
