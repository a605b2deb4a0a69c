/*
 * Runs a JobScheduler job that downloads server location info for the id stored in the job extras.
 * The flow is the same as the geolocation job. onStartJob defers to StartLocationJobRunnable until
 * the host is ready, and startLocationJob builds and starts a LocationInfoDownloadTask.
 * LocationTaskFinishListener calls finishJob when the task ends, and finishJob then calls
 * jobFinished through LocationJobFinishRunnable once the host's work is done. The jobItems map
 * links these steps by job id.
 */
package yo.host.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.support.annotation.MainThread;

import app.runtime.AppLog;

import java.util.HashMap;

import yo.host.AppHost;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;

@TargetApi(21)
public class DownloadLocationInfoJobService extends JobService {
	static class JobItem {
		public JobParameters parameters;
		public LocationInfoDownloadTask task;

		private JobItem() {}
	}

	/**
	 * startLocationJob adds the entry. onStopJob or finishJob removes it, whichever comes first,
	 * and a second removal finds nothing.
	 */
	private HashMap<Integer, JobItem> jobItems = new HashMap();

	@Override
	@MainThread
	public boolean onStartJob(JobParameters jobParams) {
		AppLog.debug("DownloadLocationInfoJobService.onStartJob(), jobId=" + jobParams.getJobId());
		AppHost.getInstance().runWhenReady(new StartLocationJobRunnable(this, jobParams));
		// Returning true keeps the job held until jobFinished is called later from
		// LocationJobFinishRunnable.
		return true;
	}

	@Override
	@MainThread
	public boolean onStopJob(JobParameters jobParams) {
		AppLog.debug("DownloadLocationInfoJobService.onStopJob(), jobId=" + jobParams.getJobId());
		int jobId = jobParams.getJobId();
		JobItem jobItem = jobItems.remove(jobId);
		if (jobItem != null && jobItem.task != null) {
			jobItem.task.cancel();
		}
		// The job is dropped without a reschedule, and the cancelled task's listener returns
		// without calling finishJob.
		return false;
	}

	public void startLocationJob(JobParameters jobParams) {
		int jobId = jobParams.getJobId();
		PersistableBundle extras = jobParams.getExtras();
		// getString returns null for a missing key, and these values are passed into the request
		// unchecked.
		String resolvedId = extras.getString("resolvedId");
		String clientItem = extras.getString("clientItem");

		JobItem jobItem = new JobItem();
		jobItem.parameters = jobParams;
		// The item is registered before the task starts, so that onStopJob can cancel the task and
		// finishJob can find the item.
		jobItems.put(jobId, jobItem);
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		ServerLocationInfoRequest request = new ServerLocationInfoRequest(resolvedId);
		request.background = true;
		request.clientItem = clientItem;
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(request, locationManager);
		jobItem.task = task;
		task.setName(task.getName() + ", from " + DownloadLocationInfoJobService.class.getSimpleName());
		task.onFinishSignal.add(new LocationTaskFinishListener(this, jobId, task));
		AppLog.debug("DownloadLocationInfoJobService.onStartJob(), jobId=" + jobId + " before task.start()");
		task.start();
	}

	/**
	 * A missing item means the job was already stopped or finished. In that case it is only logged
	 * as an analytics assert.
	 */
	final void finishJob(int jobId, boolean needsReschedule) {
		JobItem jobItem = jobItems.remove(jobId);
		if (jobItem == null) {
			AppLog.logAnalyticsAssert("DownloadLocationInfoJobService.rsJobFinished, JobItem not found", "jobId=" + jobId);
			return;
		}
		AppLog.debug("DownloadLocationInfoJobService, Waiting for Host to finish work");
		AppHost.getInstance().runWhenWorkFinished(new LocationJobFinishRunnable(this, jobItem, needsReschedule));
	}
}
