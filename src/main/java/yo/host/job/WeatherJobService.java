/*
 * Runs a JobScheduler job that refreshes weather for one location and request id read from the job
 * extras. onStartJob defers the work until the host is ready. startWeatherJob validates the extras
 * and either goes through the location manager's transient-entity lookup for geolocated home, or
 * checks the weather cache and calls loadWeather. loadWeather registers a JobItem and starts a
 * WeatherLoadTask, and finishJob later defers jobFinished until the host's work is done. Invalid
 * extras cause the controller to reschedule the jobs, and this job ends without a retry.
 */
package yo.host.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.support.annotation.MainThread;

import app.runtime.AppLog;
import rs.lib.util.GeneralUtils;

import java.util.HashMap;

import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCacheEntity;

@TargetApi(21)
public class WeatherJobService extends JobService {
	static class JobItem {
		public JobParameters parameters;
		public WeatherLoadTask task;

		private JobItem() {}
	}

	/**
	 * loadWeather adds entries only after the already-loading check. onStopJob or finishJob
	 * removes them, whichever runs first.
	 */
	private HashMap<Integer, JobItem> jobItems = new HashMap();

	@Override
	@MainThread
	public boolean onStartJob(JobParameters jobParams) {
		jobParams.getJobId();
		// Returning true keeps the job held until a later jobFinished call.
		AppHost.getInstance().runWhenReady(new JobStartRunnable(this, jobParams));
		return true;
	}

	@Override
	@MainThread
	public boolean onStopJob(JobParameters jobParams) {
		int jobId = jobParams.getJobId();
		JobItem jobItem = jobItems.remove(jobId);
		if (jobItem != null && jobItem.task != null) {
			jobItem.task.cancel();
		}
		// The task is cancelled and the stopped job is not rescheduled.
		return false;
	}

	public void startWeatherJob(JobParameters jobParams) {
		int jobId = jobParams.getJobId();
		PersistableBundle extras = jobParams.getExtras();
		try {
			// An empty bundle only logs and asks the controller to reschedule here. Execution
			// continues, and the missing locationId is then caught below, which ends the job.
			if (extras.isEmpty()) {
				AppLog.logAnalyticsAssert("Jobs.WeatherJobService.onStartJob(), extras empty", "skip and rescheduleJobs()");
				AppHost.getInstance().getJobsController().rescheduleJobs();
			}
		}
		catch (NullPointerException e) {
			AppLog.logAnalyticsAssert("Jobs.WeatherJobService.onStartJob(), NPE inside jobParams.getExtras()", "skip and rescheduleJobs()");
			AppHost.getInstance().getJobsController().rescheduleJobs();
		}
		String locationId;
		String requestId;
		String clientItem;
		try {
			locationId = extras.getString("locationId");
			requestId = extras.getString("requestId");
			clientItem = extras.getString("clientItem");
		}
		catch (NullPointerException e) {
			AppLog.logAnalyticsAssert("Jobs.WeatherJobService.onStartJob(), NPE inside extras.getString()", "skip and rescheduleJobs(), jobId=" + jobId + ", log...\n" + AppLog.getTrace() + "\ncaused by...\n" + GeneralUtils.stackTraceToString(e));
			AppHost.getInstance().getJobsController().rescheduleJobs();
			jobFinished(jobParams, false);
			return;
		}
		// jobFinished with false stops the system from retrying this job. The rescheduleJobs call
		// just before it covers the retry.
		if ((locationId == null) || (locationId == null)) {
			AppLog.logAnalyticsAssert("Jobs.WeatherJobService.onStartJob(), locationId=null", "skip and rescheduleJobs(), jobId=" + jobId + ", log...\n" + AppLog.getTrace());
			AppHost.getInstance().getJobsController().rescheduleJobs();
			jobFinished(jobParams, false);
			return;
		}
		// A valid location id without a request id is treated as a hard failure.
		if (requestId == null) throw new RuntimeException("requestId is null, locationId=" + locationId);

		// Ids that the location manager cannot resolve also throw instead of ending the job.
		if (AppHost.getInstance().getModel().getLocationManager().resolveId(locationId) == null) throw new RuntimeException("resolvedId is null, locationId=" + locationId);


		final LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		WeatherRequest request = locationManager.createWeatherRequest(locationId, requestId);
		// Geolocated home is located again (forceLocate is true) before its cache is trusted.
		// WeatherJobCacheCallback takes over that path. Every other location is checked against
		// the cache synchronously.
		if (Location.ID_HOME.equals(locationId) && locationManager.isGeoLocationEnabled()) {
			boolean forceLocate = true;
			locationManager.findBestTransientWeatherEntity(forceLocate, requestId, new WeatherJobCacheCallback(this, jobParams, locationId, requestId, clientItem));
		}
		else {
			WeatherCacheEntity entity = WeatherManager.geti().getCache().getEntity(request, false);
			// Cached weather that is already updated ends the job at once without a download or a
			// retry.
			if (entity != null && entity.isUpdated()) {
				jobFinished(jobParams, false);
				return;
			}
			loadWeather(jobParams, locationId, requestId, clientItem);
		}
	}

	/**
	 * A new request is built here, so this method can be called on its own without the request
	 * from startWeatherJob.
	 */
	final void loadWeather(JobParameters jobParams, String locationId, final String requestId, String clientItem) {
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		int jobId = jobParams.getJobId();
		WeatherRequest request = locationManager.createWeatherRequest(locationId, requestId);
		// If the same location, request id and provider is already loading, the job ends without a
		// second download. No JobItem is registered, so finishJob is never needed.
		if (WeatherManager.geti().isLoading(locationId, requestId, request.getProviderId())) {
			jobFinished(jobParams, false);
			return;
		}
		JobItem jobItem = new JobItem();
		jobItem.parameters = jobParams;
		// The item is stored before the task starts, so that onStopJob can cancel the task and
		// finishJob can find the item.
		jobItems.put(jobId, jobItem);
		request.background = true;
		request.clientItem = clientItem;
		WeatherLoadTask task = new WeatherLoadTask(request);
		jobItem.task = task;
		task.setName(task.getName() + ", from " + WeatherJobService.class.getSimpleName());
		task.onFinishSignal.add(new LoadCompleteListener(this, jobId));
		task.start();
	}

	/**
	 * A missing item means the job was stopped or already finished, so the call only logs an
	 * assert. Otherwise jobFinished runs through JobFinishRunnable after the host's work is done.
	 */
	final void finishJob(int jobId, boolean needsReschedule) {
		JobItem jobItem = jobItems.remove(jobId);
		if (jobItem == null) {
			AppLog.logAnalyticsAssert("Jobs.WeatherJobService.rsJobFinished, JobItem not found", "jobId=" + jobId + ", log...\n" + AppLog.getTrace());
			return;
		}
		AppHost.getInstance().runWhenWorkFinished(new JobFinishRunnable(this, jobItem, needsReschedule));
	}

}
