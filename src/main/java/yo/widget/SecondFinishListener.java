/*
 * Mirrors the first-task listener for the owner's second task: logs, detaches the owner's second
 * listener, nulls secondTask and turns reloading off.
 */
package yo.widget;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SecondFinishListener implements EventListener{
	SecondFinishListener(PreviewWidget controller) {
		owner = controller;
	}

	final PreviewWidget owner;
    
	@Override
	public void onEvent(Event e) {
		owner.log(owner.logTag, "onEvent: %s, finished=%b",  e, owner.secondTask.isFinished());
		owner.secondTask.onFinishSignal.remove(owner.secondListener);
		owner.secondTask = null;
		PreviewWidget.setReloading(owner, false);
	}
}
