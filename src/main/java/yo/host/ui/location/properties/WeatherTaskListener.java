/*
 * Handles the finish of the fragment's manifestLoadTask: it unsubscribes manifestSignalListener,
 * clears the field, and only on success sets landscapeNameView to getLandscapeTitle. Clearing
 * happens before the success check, so a failed load also ends tracking of that task.
 */
package yo.host.ui.location.properties;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;

/**
 * Task finish callback that refreshes the landscape name on success.
 */
class WeatherTaskListener implements EventListener {
	final private LocationPropertiesFragment fragment;

	WeatherTaskListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onEvent(Event e) {
		Task2 task = fragment.manifestLoadTask;
		fragment.manifestLoadTask.onFinishSignal.remove(fragment.manifestSignalListener);
		fragment.manifestLoadTask = null;
		if (!task.isSuccess()) return;
		fragment.landscapeNameView.setText(fragment.getLandscapeTitle());
	}
}
