package app.json;

import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.task.composite.Task2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

public class JsonDiskSaveTask extends Task2 {

	/** Json data. */
	protected JSONObject data;

	/** The save worker. */
	private SaveWorker saver;
	private String path;

	/**
	 * Instantiates a new json disk save task.
	 *
	 * @param path the path
	 * @param data the data
	 */
	public JsonDiskSaveTask(String path, JSONObject data) {
		this.path = path;
		this.data = data;
		setName("JsonDiskSaveTask, path=" + path);
	}

	@Override
	protected void doStart() {
		// Serialized on the calling thread so the worker only handles a string.
		final String jsonString = this.data.toString();
		this.saver = new SaveWorker(this.path, jsonString);

		AppLog.totalThreadCount += 1;
		AppLog.runningThreadCount += 1;

		try {
			final Thread t = new Thread(this.saver);
			t.start();
		} catch (final OutOfMemoryError e) {
			throw new RuntimeException("Looks like too many download threads, running=" + AppLog.runningThreadCount + ", total=" + AppLog.totalThreadCount
				    + "\ncaused by " + GeneralUtils.stackTraceToString(e));
		}
	}

	@Override
	public String toString() {
		return super.toString() + ", path=" + this.path;
	}

	/**
	 * On saved.
	 *
	 * @param error the error, or null on success
	 */
	final void onSaved(LoaderError error) {
		AppLog.runningThreadCount -= 1;

		// Success is signalled by a null error; the worker posts null after a clean write.
		if (error != null) {
			this.errorFinish(error);
		} else {
			this.done();
		}
	}

	/**
	 * Post result.
	 *
	 * @param error the error
	 */
	private void postResult(LoaderError error) {
		this.myThreadController.post(new SaveCompletion(this, error));
	}

	/**
	 * The Class SaveWorker.
	 */
	private class SaveWorker implements Runnable {

		/** The file path. */
		private String filePath;
		
		private String content;

		/**
		 * Instantiates a new save worker.
		 *
		 * @param filePath the file path
		 * @param content the text to write
		 */
		public SaveWorker(String filePath, String content) {
			this.filePath = filePath;
			this.content = content;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			LoaderError error = null;
			FileOutputStream out = null;

			try {
				// Create the new file
				File newFile = new File(this.filePath + ".newFile");

				// If a previous "new file" exists, delete it
				if (newFile.exists()) {
					newFile.delete();
				}

				out = new FileOutputStream(newFile);
				// Uses the platform default charset, not an explicit UTF-8.
				out.write(content.toString().getBytes());
				out.flush();
				out.close();

				// Rename the original file to "old"
				File oldFile = null;
				File currentFile = new File(this.filePath);
				if (currentFile.exists() == true) {
					oldFile = new File(this.filePath + ".oldFile");

					// If a previous "old file" exists, delete it
					if (oldFile.exists() == true) {
						if (oldFile.delete() == false) {
							error = new LoaderError("error", "Problem removing old backup file " + oldFile.getAbsolutePath());
							postResult(error);
							return;
						}
					}

					// Rename the original file to "old"
					if (currentFile.renameTo(oldFile) == false) {
						error = new LoaderError("error", "Problem creating backup file " + oldFile.getAbsolutePath());
						postResult(error);
						return;
					}
				}

				File current = new File(this.filePath);
				if (newFile.renameTo(current) == false) {
					if (oldFile != null) {
						// If the new file cannot take its place, the backup is moved back; failing
						// that as well throws on the worker thread and no result is posted.
						if (oldFile.renameTo(current) == false) {
							throw new RuntimeException("Problem restoring from old file " + oldFile.getAbsolutePath());
						}
					}

					error = new LoaderError("error", "Problem renaming new file " + newFile.getAbsolutePath());
					postResult(error);
					return;
				}

				// The backup is removed only after the new file is in place.
				if (oldFile != null) {
					oldFile.delete();
				}
			} catch (IOException e1) {

				error = new LoaderError(e1);
				AppLog.error("Failed saving dom, path: " + this.filePath + ", e...\n" + e1);
			} finally {
				// out is already closed on success; this covers an exception during write.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}

			postResult(error);
		}
	}
}
