/*
 * On any event, detaches the dialog's finishListener from the loadTasks finish signal and drops
 * loadTasks; if either is already null it returns early, so a second event does nothing.
 */
package yo.host.ui.weather;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class WeatherLoadCleanupListener implements EventListener {
	final CurrentProviderDialog dialog;

	WeatherLoadCleanupListener(CurrentProviderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onEvent(Event event) {
		if(dialog.finishListener == null || dialog.loadTasks == null) {
			return;
		}
		dialog.loadTasks.onFinishSignal.removeListener(dialog.finishListener);
		dialog.loadTasks = null;
	}
}
