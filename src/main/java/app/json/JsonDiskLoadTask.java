package app.json;

import android.support.annotation.WorkerThread;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.task.composite.Task2;
import app.valdero.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

public class JsonDiskLoadTask extends Task2 {

	/** Json data. */
	protected JSONObject data;

	private File file;
	private String assetsPath;

	private boolean skipIfMissing;

	private AsyncLoader loadThread;

	@Override
	protected void doStart() {
		if (this.file != null) {

			// Check if file exists
			if (this.skipIfMissing && !this.file.exists()) {
				this.done();
				return;
			}

			this.loadThread = new AsyncLoader(this.file);
		} else {
			this.loadThread = new AsyncLoader(this.assetsPath);
		}

		// Matched by the decrement in onLoaded; the skip-if-missing path returns before counting.
		AppLog.totalThreadCount += 1;
		AppLog.runningThreadCount += 1;

		try {
			final Thread t = new Thread(this.loadThread);
			t.start();
		} catch (final OutOfMemoryError e) {
			throw new RuntimeException("Looks like too many download threads, running=" + AppLog.runningThreadCount + ", total=" + AppLog.totalThreadCount
				    + "\ncaused by " + GeneralUtils.stackTraceToString(e));
		}
	}

	/**
	 * Called on the worker thread after the json has been read; subclasses override it.
	 */
	@WorkerThread
	protected void onJsonParsed() {
		// Throws NullPointerException unless overridden, which lands outside the caught exceptions
		// in run.
		throw null;
	}

	@Override
	public String toString() {
		return "JsonDiskLoad, assetsPath=" + assetsPath;
	}

	/**
	 * On loaded.
	 *
	 * @param data the data
	 * @param error the error
	 */
	final void onLoaded(final JSONObject data, final LoaderError error) {
		// Decremented even when cancelled so the running count stays balanced with doStart.
		AppLog.runningThreadCount -= 1;

		if (this.myIsCancelled) {
			return;
		}

		this.data = data;
		this.loadThread = null;
		// A null result is the failure signal; the error carries the caught exception.
		if (data == null) {
			this.errorFinish(error);
		} else {
			this.done();
		}
	}

	/**
	 * Sets the assets path.
	 *
	 * @param assetsJsonPath the new assets path
	 */
	protected void setAssetsPath(String assetsJsonPath) {
		this.assetsPath = assetsJsonPath;
	}

	/**
	 * Sets the file path.
	 *
	 * @param file the new file path
	 */
	protected void setFile(File file) {
		this.file = file;
	}

	/**
	 * Sets the skip if missing.
	 *
	 */
	public void setSkipIfMissing(boolean v) {
		this.skipIfMissing = v;
	}

	/**
	 * Async loader.
	 */
	class AsyncLoader implements Runnable {

		/**
		 * Instantiates a new async loader.
		 *
		 * @param pathJson the assets path
		 */
		public AsyncLoader(String pathJson) {
			// Both constructors write the outer task's fields, so the loader reads paths from the
			// task.
			assetsPath = pathJson;
		}

		/**
		 * Instantiates a new async loader.
		 *
		 * @param file the json file
		 */
		public AsyncLoader(File file) {
			JsonDiskLoadTask.this.file = file;
		}

		JsonDiskLoadTask getTask() {
			return JsonDiskLoadTask.this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// The assets path wins over the file when both are set.
			data = null;

			Exception exception = null;

			try {
				final long timeo = System.currentTimeMillis();
				if (assetsPath != null) {
					InputStream is = App.getInstance().getAssets().open(assetsPath);
					try {
						// Encoding: Expect that json in assets is stored in UTF-8 format.
						// Reads the asset to its end.
						byte[] buffer = FileUtils.readStreamToBytes(is);
						String json = new String(buffer, "UTF-8");
						data = new JSONObject(json);
					} finally {
						try {
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (file != null) {
						data = JsonUtil.readFile(file);
					}
				}
				final long dtms = System.currentTimeMillis() - timeo;
				if (AppLog.profilingEnabled) {
					AppLog.debug("json parsed, ms=" + dtms + ", path: " + assetsPath);
				}

				onJsonParsed();
			} catch (final IOException e) {

				exception = e;
				AppLog.error("Failed loading json, path: " + assetsPath + ", e...\n" + e);
			} catch (final JSONException e) {
				exception = e;
				AppLog.error("Json parsing error, path: " + assetsPath + ", e...\n" + e);
			}

			// Built even on success, wrapping a null exception; onLoaded decides by data, not by
			// this.
			final LoaderError error = new LoaderError(exception);

			// Hands the result back to the task's thread instead of finishing from the worker.
			myThreadController.post(new LoadCompletion(this, error));
		}
	}
}
