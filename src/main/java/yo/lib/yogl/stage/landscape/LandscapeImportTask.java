/*
 * Copies a landscape file from a content uri into a new, uniquely named landscape file on a
 * background thread, and exposes the uri of the copy. doStart starts the thread and raises the
 * shared thread counters. performImport opens the stream, saves it and reports through
 * loadFinished, which posts the result to the task's thread controller so done or errorFinish runs
 * there. Only the content scheme is accepted.
 */
package yo.lib.yogl.stage.landscape;

import android.content.Context;
import android.net.Uri;

import app.runtime.App;
import app.runtime.AppLog;
import app.task.composite.Task2;
import core.lib.LibError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import app.valdero.util.FileUtils;
import rs.lib.util.GeneralUtils;

import yo.lib.valdero.core.PhotoLandscapeHelper;

/**
 * Copies a landscape from a content uri into the landscape folder
 */
public class LandscapeImportTask extends Task2 {
	private static final String LOG_TAG = "LandscapeImportTask";
	private final Uri mySourceUri;
	/**
	 * Stays null until an import succeeds; it is set on the worker thread before the success is
	 * posted.
	 */
	private Uri myResultUri;

	public LandscapeImportTask(Uri sourceUrl) {
		mySourceUri = sourceUrl;
		setName("LandscapeImportTask, url=" + sourceUrl);
	}

	private void loadFinished(final LibError error) {
		if (error == null) {
			// Results are posted instead of finishing directly because performImport runs on the
			// worker thread.
			myThreadController.post(new Runnable() {

				@Override
				public void run() {
					onLoadFinish(null);
				}

			});
		} else {
			myThreadController.post(new Runnable() {

				@Override
				public void run() {
					errorFinish(error);
				}

			});
		}
	}

	private void onLoadFinish(LibError error) {

		// Lowers the running-thread count that doStart raised.
		AppLog.runningThreadCount -= 1;
		// A task that was cancelled meanwhile is not marked done.
		if (myIsCancelled) return;
		if (error != null) {
			errorFinish(error);
			return;
		}
		done();
	}

	private void performImport() {
		String scheme = mySourceUri.getScheme();
		if ("content".equals(scheme)) {
			Context context = App.getInstance().getContext();
			try {
				InputStream inputStream = context.getContentResolver().openInputStream(mySourceUri);
				File landscapeFile = new PhotoLandscapeHelper(context).getUniqueLandscapeFile("landscape", 4);
				// mkdirs creates the parent folder that saving writes into.
				landscapeFile.getParentFile().mkdirs();

				boolean ok = FileUtils.saveToFile(inputStream, landscapeFile.getParentFile(), landscapeFile.getName());

				AppLog.infoFormat(LOG_TAG, "performImport: ok=%b, path=%s", ok, landscapeFile.getAbsolutePath());
				if (!ok) {
					String message = "Problem saving file path=" + mySourceUri.getPath();
					loadFinished(new LibError("error", message));
					return;
				}

				// The result is a file uri built from the absolute path of the saved copy.
				myResultUri = Uri.parse("file://" + landscapeFile.getAbsolutePath());

			} catch (SecurityException e) {
				String message = "Permission denied" + "\nurl=" + mySourceUri;
				loadFinished(new LibError("error", message));
				return;
			} catch (FileNotFoundException e) {
				loadFinished(new LibError(e));
				return;
			}
			loadFinished(null);
			return;
		}
		// Any scheme other than content, file included, ends with an error.
		loadFinished(new LibError("error", "Unknown uri scheme " + scheme));
	}

	
	@Override
	protected void doStart() {
		ImportRunnable runnable = new ImportRunnable();
		AppLog.totalThreadCount += 1;
		AppLog.runningThreadCount += 1;
		try {
			new Thread(runnable).start();
		}
		catch (OutOfMemoryError e) {
			// Starting a thread can fail with OutOfMemoryError; it is rethrown with the running
			// and total thread counts for diagnosis.
			throw new RuntimeException("Looks like too many download threads, running=" + AppLog.runningThreadCount + ", total=" + AppLog.totalThreadCount + "\ncaused by " + GeneralUtils.stackTraceToString(e));
		}
	}

	public Uri getResultUri() {
		return myResultUri;
	}

	private class ImportRunnable implements Runnable {
		@Override
		public void run () {
			performImport();
		}
	}
}
