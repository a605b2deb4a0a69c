/*
 * Runs when the whole composite load finishes. It logs the event through AppLog, then detaches the
 * controller's finish listener and clears loadTasks, skipping both if either is already null.
 */
package yo.host.ui.weather;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ProviderListFinishListener implements EventListener {
	final ProviderListController controller;
	
	ProviderListFinishListener(ProviderListController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onEvent(Event e) {
		AppLog.recordCrash("ProviderListController", "onEvent: %s", new Object[] { e });
		if ((controller.finishListener == null) || (controller.loadTasks == null)) {
			return;
		}
		controller.loadTasks.onFinishSignal.removeListener(controller.finishListener);
		controller.loadTasks = null;
	}
}
