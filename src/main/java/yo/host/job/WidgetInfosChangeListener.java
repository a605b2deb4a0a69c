/*
 * Logs the change and re-checks the weather jobs on the controller whenever the widget infos
 * change.
 */
package yo.host.job;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class WidgetInfosChangeListener implements EventListener {
	final JobsController controller;

	WidgetInfosChangeListener(JobsController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		AppLog.debug("onWidgetInfosChange()");
		this.controller.validateWeatherJobs();
	}
}
