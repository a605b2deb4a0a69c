package yo.host.job;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.AppHost;
import yo.host.service.OngoingNotificationService;

/**
 * Revalidates weather jobs and starts or stops the notification service when the ongoing
 * notification is turned on or off.
 */
class OngoingNotificationListener implements EventListener {
	final JobsController controller;

	OngoingNotificationListener(JobsController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		AppLog.debug("onOngoingNotificationSwitch(), b=" + AppHost.getInstance().isOngoingNotificationEnabled());
		this.controller.validateWeatherJobs();
		OngoingNotificationService.validate(AppHost.getInstance().getContext());
	}
}
