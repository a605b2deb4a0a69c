/*
 * On a child's progress event, schedules a ProgressRunnable on the composite's controller. Once
 * that controller is disposed, the update is dropped unless debug logging is on.
 */
package app.task.composite;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ProgressListener implements EventListener {

	final CompositeTask composite;

	ProgressListener(CompositeTask composite) {
		this.composite = composite;
	}

	@Override
	public void onEvent(Event e) {
		if (!AppLog.debugEnabled && composite.myThreadController.isDisposed()) {
			return;
		}
		composite.myThreadController.execute(new ProgressRunnable(this));
	}

}
