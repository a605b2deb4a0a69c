/*
 * Turns the loader's I/O error event into a task failure, unless the task was cancelled. The
 * exception's class name becomes the code, a translated message the info, and the exception text
 * the details.
 */
package app.json;

import app.httploader.LoaderEvent;
import app.locale.RsLocale;
import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class IoErrorListener implements EventListener {
	final JsonDownloadTask task;

	IoErrorListener(final JsonDownloadTask downloadTask) {
		this.task = downloadTask;
	}

	@Override
	public void onEvent(final Event e) {
		if (this.task.myIsCancelled) {
			return;
		}

		final LoaderEvent event = (LoaderEvent) e;
		final Exception exception = event.getError();

		final String code = exception.getClass().getName();
		final String info = RsLocale.translate("Update error");
		final LoaderError error = new LoaderError(code, info);
		error.setDetails(exception.toString());
		this.task.errorFinish(error);
	}
}
