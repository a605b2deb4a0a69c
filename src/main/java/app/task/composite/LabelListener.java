/*
 * On a child's label change, schedules a LabelRunnable on the composite's thread controller
 * instead of updating the label inside the event.
 */
package app.task.composite;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LabelListener implements EventListener {

	final CompositeTask composite;

	LabelListener(CompositeTask composite) {
		this.composite = composite;
	}

	@Override
	public void onEvent(Event e) {
		composite.myThreadController.execute(new LabelRunnable(this));
	}

}
