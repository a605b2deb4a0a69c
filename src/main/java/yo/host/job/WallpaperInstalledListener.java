/*
 * Logs the wallpaper-installed state and re-checks the weather jobs on the controller whenever the
 * event fires.
 */
package yo.host.job;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.host.AppHost;

class WallpaperInstalledListener implements EventListener {
	final JobsController controller;

	WallpaperInstalledListener(JobsController controller) {
		this.controller = controller;
	}

	@Override
	public void onEvent(Event e) {
		AppLog.debug("onWallpaperInstalledSwitch(), b=" + AppHost.getInstance().isWallpaperInstalled());
		this.controller.validateWeatherJobs();
	}
}
