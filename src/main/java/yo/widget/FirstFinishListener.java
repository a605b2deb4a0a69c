/*
 * Handles the owner's first task finishing: logs the event, removes the owner's first listener
 * from the task's finish signal, drops the task and turns reloading off.
 */
package yo.widget;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FirstFinishListener implements EventListener {
	FirstFinishListener(PreviewWidget controler) {
		owner = controler;
	}

	final PreviewWidget owner;

	@Override
	public void onEvent(Event e) {
		owner.log(owner.logTag, "onEvent: %s, finished=%b",  e, owner.firstTask.isFinished());
		// The owner's listener is detached while firstTask is still referenced, because the next
		// line nulls it.
		owner.firstTask.onFinishSignal.remove(owner.firstListener);
		owner.firstTask = null;
		PreviewWidget.setReloading(owner, false);
	}
}
