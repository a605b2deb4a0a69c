/*
 * Runs a JobScheduler job that resolves the device's coordinates into location info and then
 * refreshes home weather. onStartJob waits until the app host is ready, then startGeoLocationJob
 * reads latitude and longitude from the job extras and starts a LocationInfoDownloadTask.
 * GeoLocationTaskFinishListener handles the result, and fetchWeather supplies the weather
 * subtasks. Every path that completes the job goes through finishJob, which waits for the host to
 * finish its work and then calls jobFinished through GeoJobFinishRunnable. The jobItems map is the
 * state shared between the start, stop and finish paths.
 */
package yo.host.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.support.annotation.MainThread;

import app.runtime.AppLog;
import app.task.composite.CallbackTask;

import java.util.HashMap;

import yo.host.AppHost;
import yo.host.location.GoogleGeoLocationMonitor;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;

@TargetApi(21)
public class DownloadGeoLocationInfoJobService extends JobService {
	static class JobItem {
		public JobParameters parameters;
		public LocationInfoDownloadTask task;

		private JobItem() {}
	}

	/**
	 * Keyed by job id. startGeoLocationJob adds an entry, and whichever of onStopJob or finishJob
	 * runs first removes it. The later caller then finds nothing, and finishJob only logs an
	 * assert in that case.
	 */
	private HashMap<Integer, JobItem> jobItems = new HashMap();

	@Override
	@MainThread
	public boolean onStartJob(JobParameters jobParams) {
		AppLog.debug("DownloadGeoLocationInfoJobService.onStartJob(), jobId=" + jobParams.getJobId());
		// Returning true tells the system that the work goes on asynchronously and that the job
		// stays held until jobFinished is called.
		AppHost.getInstance().runWhenReady(new StartGeoLocationJobRunnable(this, jobParams));
		return true;
	}

	@Override
	@MainThread
	public boolean onStopJob(JobParameters jobParams) {
		AppLog.debug("DownloadGeoLocationInfoJobService.onStopJob(), jobId=" + jobParams.getJobId());
		int jobId = jobParams.getJobId();
		JobItem jobItem = jobItems.remove(jobId);
		if (jobItem != null && jobItem.task != null) {
			jobItem.task.cancel();
		}
		// Returning false means the stopped job is not rescheduled. The cancelled task's listener
		// sees isCancelled and returns, so finishJob is not reached for this job.
		return false;
	}

	public void startGeoLocationJob(JobParameters jobParams) {
		int jobId = jobParams.getJobId();
		PersistableBundle extras = jobParams.getExtras();
		double originalLat = extras.getDouble("latitude");
		double originalLon = extras.getDouble("longitude");
		// PersistableBundle.getDouble returns 0.0 for a missing key, so only a NaN that was
		// actually stored triggers this exception. Missing coordinates pass through as 0, 0.
		if (Double.isNaN(originalLat) || Double.isNaN(originalLon)) throw new RuntimeException("lat or lon is wrong, lat=" + originalLat + ", lon=" + originalLon);
		double lat = originalLat;
		double lon = originalLon;
		// When the monitor's fixed location is on, its coordinates replace the ones from the
		// extras. The extras values are then used only in the exception message above.
		if (GoogleGeoLocationMonitor.useFixedLocation) {
			lat = GoogleGeoLocationMonitor.fixedLatitude;
			lon = GoogleGeoLocationMonitor.fixedLongitude;
		}

		JobItem jobItem = new JobItem();
		jobItem.parameters = jobParams;
		// The item is stored before the task starts, so that a fast finish or a stop can still
		// find it by job id.
		jobItems.put(jobId, jobItem);
		final LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		ServerLocationInfoRequest request = new ServerLocationInfoRequest(null);
		// The coordinates are narrowed from double to float for the request.
		request.setCoordinates((float) lat, (float) lon);
		request.setBackground(true);
		final LocationInfoDownloadTask task = new LocationInfoDownloadTask(request, locationManager);
		jobItem.task = task;
		task.setName(task.getName() + ", from " + DownloadGeoLocationInfoJobService.class.getSimpleName());
		// The listener also receives the location manager so that it can hand the downloaded info
		// to the geolocation monitor.
		task.onFinishSignal.add(new GeoLocationTaskFinishListener(this, jobId, task, locationManager));
		AppLog.debug("DownloadGeoLocationInfoJobService.onStartJob(), jobId=" + jobId + " before task.start()");
		task.start();
	}

	/**
	 * needsReschedule is passed on to jobFinished. The call is deferred with runWhenWorkFinished
	 * so that the system does not release the job while the host is still busy.
	 */
	final void finishJob(int jobId, boolean needsReschedule) {
		JobItem jobItem = jobItems.remove(jobId);
		if (jobItem == null) {
			AppLog.logAnalyticsAssert("DownloadGeoLocationInfoJobService.rsJobFinished, JobItem not found", "jobId=" + jobId);
			return;
		}
		AppLog.debug("DownloadGeoLocationInfoJobService, Waiting for Host to finish work");
		AppHost.getInstance().runWhenWorkFinished(new GeoJobFinishRunnable(this, needsReschedule, jobItem));
	}

	// The returned task is done once the home weather for the request is up to date or loaded
	CallbackTask fetchWeather(String requestId) {
		CallbackTask task = new CallbackTask();
		task.start();
		final LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		String locationId = Location.ID_HOME;
		// This always targets the home location. The callback either marks the task done or starts
		// a WeatherLoadTask whose finish listener marks it done. Because the task was started
		// above, a composite task can wait on it right away.
		locationManager.findBestTransientWeatherEntity(false, requestId, new WeatherCacheCallback(this, requestId, task, locationId));
		return task;
	}
}
