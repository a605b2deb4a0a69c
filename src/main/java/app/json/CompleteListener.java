/*
 * Handles the loader's completion event for a JsonDownloadTask. It decodes the downloaded bytes as
 * UTF-8, parses them into a JSONObject or JSONArray stored on the task, and then either fails the
 * task or passes the parsed value to doJsonComplete. Parse exceptions and server-reported errors
 * in an object response both end in errorFinish. Running out of memory is rethrown with the URL
 * and memory info attached.
 */
package app.json;

import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;

class CompleteListener implements EventListener {
	final JsonDownloadTask task;

	CompleteListener(final JsonDownloadTask downloadTask) {
		this.task = downloadTask;
	}

	@Override
	public void onEvent(final Event e) {
		// Late completion events for an already finished task are ignored.
		if (this.task.myIsFinished) {
			return;
		}

		final long ms = System.currentTimeMillis();

		final byte[] raw = this.task.myLoader.getData();
		Exception exception = null;

		try {
			// Encoding: Expect that the json is UTF-8.
			String resultText = new String(raw, "UTF-8");

			if (AppLog.debugEnabled) {
				this.task.myDebugText = resultText;
			}

			// Parse as an object if "{" comes before any "[", otherwise as an array.
			final int bracketPosition = resultText.indexOf("[");
			final int curlyPosition = resultText.indexOf("{");

			// "[{}]" has its bracket at 0 before the curly brace at 1, so it parses as an array.
			// "{"a":[1]}" has the curly brace first, so it parses as an object. Text with no curly
			// brace goes to JSONArray.
			if (curlyPosition != -1 && (bracketPosition == -1 || bracketPosition >= curlyPosition)) {
				this.task.myJson = new JSONObject(resultText);
			} else {
				this.task.myJson = new JSONArray(resultText);
			}

		} catch (final OutOfMemoryError e1) {
			final String info = "url=" + this.task.myUrl + "\n" + AppLog.memoryInfo() + "\nCaused by\n" + e1.toString();
			throw new RuntimeException(info);
		} catch (final Exception e1) {
			exception = e1;
		}

		final long dtms = System.currentTimeMillis() - ms;
		if (AppLog.profilingEnabled) {
			AppLog.debug("json parsed, ms=" + dtms + ", path: " + this.task.myUrl);
		}

		if (exception != null) {
			final String code = exception.getClass().getName();
			final String info = RsLocale.translate("Update error");
			final LoaderError error = new LoaderError(code, info);

			this.task.errorFinish(error);

			return;
		}

		if (this.task.myJson instanceof JSONObject) {
			final LoaderError error = this.task.findServerSideError((JSONObject) this.task.myJson);

			if (error != null) {
				this.task.errorFinish(error);
				return;
			}
		}

		this.task.doJsonComplete(this.task.myJson);
	}
}
