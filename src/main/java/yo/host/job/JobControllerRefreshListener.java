/*
 * Re-checks the weather jobs on the owning JobsController each time the event it is attached to
 * fires.
 */
package yo.host.job;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class JobControllerRefreshListener implements EventListener {
	final JobsController controller;

	JobControllerRefreshListener(JobsController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		this.controller.validateWeatherJobs();
	}
}
