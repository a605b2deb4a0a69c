/*
 * Recomputes whether the JobsController is enabled when a setting event fires, then re-checks the
 * weather jobs.
 */
package yo.host.job;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.AdsManager;
import yo.host.AppHost;

class JobControllerSettingListener implements EventListener {
	final JobsController controller;

	JobControllerSettingListener(JobsController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		AdsManager adsManager = AppHost.getInstance().getAdsManager();
		// The controller is disabled only when the ads manager is ready and its flag is true.
		// Example: if it is ready with the flag false, or not ready at all, enabled becomes true.
		this.controller.enabled = !(adsManager.isReady() && adsManager.getBoolean("disable_job_controller_if_aggressive_background_download_allowed"));
		this.controller.validateWeatherJobs();
	}
}
