/*
 * Handles a child's finish event by building a ChildFinishRunnable for that child. On the
 * composite's own thread it runs at once; from any other thread it is posted to the composite's
 * thread controller, or the composite is cancelled if that controller is disposed.
 */
package app.task.composite;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ChildFinishListener implements EventListener {

	final CompositeTask composite;

	ChildFinishListener(CompositeTask composite) {
		this.composite = composite;
	}

	@Override
	public void onEvent(Event e) {
		TaskEvent te = (TaskEvent) e;
		final Task2 task = te.getTask();

		Runnable r = new ChildFinishRunnable(this, task);
		if (composite.myThread != Thread.currentThread()) {
			if (composite.myThreadController.isDisposed()) {
				composite.cancel();
			}
			else {
				composite.myThreadController.post(r);
			}
		}
		else {
			r.run();
		}
	}

}
