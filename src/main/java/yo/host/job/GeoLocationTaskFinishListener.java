/*
 * Reacts to the end of a geolocation info download. A cancelled task is ignored. A successful
 * download passes the resolved info to the geolocation monitor, then refreshes current and
 * forecast weather for home through a CompositeTask, whose finish listener ends the job. A failed
 * download ends the job with a reschedule.
 */
package yo.host.job;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.CompositeTask;

import yo.host.AppHost;
import yo.host.location.GoogleGeoLocationMonitor;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;

class GeoLocationTaskFinishListener implements EventListener {
	final DownloadGeoLocationInfoJobService service;
	final int jobId;
	final LocationInfoDownloadTask task;
	final LocationManager locationManager;

	GeoLocationTaskFinishListener(DownloadGeoLocationInfoJobService service, int jobId, LocationInfoDownloadTask task, LocationManager locationManager) {
		this.service = service;
		this.jobId = jobId;
		this.task = task;
		this.locationManager = locationManager;
	}

	@Override
	public void onEvent(Event e) {
		AppLog.debug("DownloadGeoLocationInfoJobService.onFinish(), jobId=" + this.jobId + ", request=" + this.task.getRequest());
		if (this.task.getError() != null) {
			AppLog.debug("error=" + this.task.getError());
		}

		// The listener detaches itself before any early return, so that it runs at most once for
		// this task.
		this.task.onFinishSignal.remove(this);
		// Cancellation comes from onStopJob, which has already removed the job item, so finishJob
		// must not be called here.
		if (this.task.isCancelled()) return;

		// A failed download finishes the job at once and asks for a reschedule.
		if (this.task.isSuccess()) {
			LocationInfo locationInfo = this.task.getInfo();
			// The cast assumes that the manager's monitor is a GoogleGeoLocationMonitor.
			GoogleGeoLocationMonitor monitor = (GoogleGeoLocationMonitor) this.locationManager.getGeoLocationMonitor();
			// The request's own coordinates are reported, which may be the fixed coordinates
			// rather than the ones from the extras.
			monitor.onLocationInfoKnown(this.task.getRequest().getLatitude(), this.task.getRequest().getLongitude(), locationInfo);

			CompositeTask compositeTask = new CompositeTask();
			compositeTask.setName("geojob.compositeTask.weather");
			JobsController jobsController = AppHost.getInstance().getJobsController();
			// Each weather fetch is added only when the controller has the matching job scheduled.
			// If neither is scheduled, the composite starts with no children.
			if (jobsController.isHomeScheduled()) {
				compositeTask.add(this.service.fetchWeather("current"));
			}
			if (jobsController.isForecastScheduled()) {
				compositeTask.add(this.service.fetchWeather("forecast"));
			}
			// The finish callback is set before start, so that completion of the composite is not
			// missed.
			compositeTask.onFinishCallback = new CompositeTaskFinishListener(this);
			compositeTask.start();
		} else {
			this.service.finishJob(this.jobId, true);
		}
	}
}
