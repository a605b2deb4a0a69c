/*
 * On each tick of the composite's debug tracking timer, logs the composite and then one line per
 * pool child showing whether it has finished.
 */
package app.task.composite;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class PoolTickListener implements EventListener {

	final CompositeTask composite;

	PoolTickListener(CompositeTask composite) {
		this.composite = composite;
	}

	@Override
	public void onEvent(Event e) {
		AppLog.debug("CompositeTask: " + composite + ", pool...");
		for (Task2 child : composite.myPool) {
			AppLog.debug("child=" + child + ", finished=" + child.isFinished());
		}
	}

}
