/*
 * Forwards the loaded and total byte counts of each loader progress event to the download task's
 * progress method.
 */
package app.json;

import app.httploader.LoaderEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ProgressListener implements EventListener {
	final JsonDownloadTask task;

	ProgressListener(final JsonDownloadTask t) {
		this.task = t;
	}

	@Override
	public void onEvent(final Event event) {
		final LoaderEvent ievent = (LoaderEvent) event;
		this.task.progress(ievent.getBytesLoaded(), ievent.getBytesTotal());
	}
}
