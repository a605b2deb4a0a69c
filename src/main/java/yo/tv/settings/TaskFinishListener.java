/*
 * Redraws one provider row when its weather load task finishes, finding the row by the request's
 * provider id.
 */
package yo.tv.settings;

import app.collections.ListUtils;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherRequest;

class TaskFinishListener implements EventListener {
	final CurrentWeatherFragment owner;

	TaskFinishListener(CurrentWeatherFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		// Drops events once the fragment has stopped, because onStop cancels the group and the
		// rows are no longer being updated.
		if (this.owner.stopped) return;
		WeatherLoadTask task = (WeatherLoadTask) ((TaskEvent) event).getTask();
		// Removes itself after the first event, so each task redraws its row only once.
		task.onFinishSignal.remove(this);
		WeatherRequest request = task.getRequest();
		int providerIndex = ListUtils.findIndex(this.owner.providers, new ProviderIdCondition(this, request));
		owner.updateProviderAction(providerIndex);
	}
}
