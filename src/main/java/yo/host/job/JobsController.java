/*
 * Keeps the app's periodic JobScheduler weather jobs in step with what the ongoing notification,
 * the wallpaper and each widget currently need, and schedules one-off location-info and
 * geo-location downloads. validateWeatherJobs builds a map of required requests keyed
 * "locationId/type", removes from it each pending periodic WeatherJobService job that already
 * matches, cancels pending periodic weather jobs that match nothing, and schedules what is left
 * under free ids. Every schedule goes through scheduleJob, which reports failures to Crashlytics.
 * Id 1 is fixed for the geo-location download, while other jobs search for free ids above a start
 * id. startListening validates once and then registers the listener fields so later changes
 * trigger the controller again.
 */
package yo.host.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.startup.AppConfig;
import yo.host.service.OngoingNotificationService;
import yo.host.storage.NotificationOptions;
import yo.host.storage.Options;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.widget.WidgetItem;

/**
 * Schedules jobs to receive weather info:<br/>
 * Home location and the locations of widgets.
 */

@TargetApi(21)
public class JobsController {
    // counts jobs for this app instance
    private static long jobCounter;
    /**
     * When false, validateWeatherJobs cancels every pending job the scheduler returns, including
     * download jobs, and both download schedulers return without scheduling anything.
     */
    boolean enabled = true;

    /**
     * Recomputed on every validateWeatherJobs pass: true when the notification or wallpaper is on,
     * or any widget shows the home location; it reflects what was requested, not whether
     * scheduling succeeded.
     */
    private boolean hasHomeJob = false;
    /**
     * True when the home location gets a forecast request, either through the notification
     * forecast option or through a home widget that needs a forecast.
     */
    private boolean hasForecastJob = false;

    // 15 minutes, replaced by the configured interval when a weather job is scheduled
    private long updateIntervalMs = 900000L;

    /**
     * Queries the scheduler directly rather than through getPendingJobs, so exceptions from
     * getAllPendingJobs reach the caller here instead of being turned into null.
     */
    private int findFreeJobId(int startId) {
        return nextFreeJobId(startId, getJobScheduler().getAllPendingJobs());
    }

    /**
     * Looks the system service up again on every call instead of caching it.
     */
    public JobScheduler getJobScheduler() {
        return ((JobScheduler) AppHost.getInstance().getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE));
    }

    /**
     * Returns null instead of throwing when the scheduler throws NullPointerException or
     * IllegalArgumentException, after sending an analytics assert with the stack, the cause and
     * the app log; callers treat null as "pending jobs unknown".
     */
    @Nullable
    private List<JobInfo> getPendingJobs() {

        try {
            return getJobScheduler().getAllPendingJobs();
        } catch (NullPointerException npe) {
            AppLog.logAnalyticsAssert("JobsController.getAllPendingJobs(), NullPointerException, findPendingJob() skipped", ", ourJobCounter=" + jobCounter + ", stack...\n" + rs.lib.util.GeneralUtils.currentStackTrace() + ", caused by...\n" + rs.lib.util.GeneralUtils.stackTraceToString((Throwable) npe) + "\nlog...\n" + AppLog.getTrace());
            return null;
        } catch (IllegalArgumentException iae) {
            AppLog.logAnalyticsAssert("JobsController.getAllPendingJobs(), IllegalArgumentException, validateWeatherJobs() skipped", ", ourJobCounter=" + jobCounter + ", stack...\n" + rs.lib.util.GeneralUtils.currentStackTrace() + ", caused by...\n" + rs.lib.util.GeneralUtils.stackTraceToString((Throwable) iae) + "\nlog...\n" + AppLog.getTrace());
            return null;
        }
    }

    public boolean isForecastScheduled() {
        return hasForecastJob;
    }

    /**
     * Whether jobs are scheduled for the home location.
     */
    public boolean isHomeScheduled() {
        return hasHomeJob;
    }

    /**
     * Id 1 is the fixed id used by scheduleGeoLocationInfoDownload, so any pending job with that
     * id counts here.
     */
    public boolean isGeoLocationJobPending() {
        return getPendingJob(1) != null;
    }

    /**
     * One required periodic weather job; its key uses the same "locationId/type" form that
     * validateWeatherJobs rebuilds from a pending job's "locationId" and "requestId" extras, which
     * is how already scheduled jobs are recognized.
     */
    private static class JobRequest {
        public String locationId;
        public String type;
        public String clientItem;

        public JobRequest(String locationId, String type, String clientItem) {
            this.locationId = locationId;
            this.type = type;
            this.clientItem = clientItem;
        }

        public String getKey() {
            return locationId + "/" + type;
        }
    }

    /**
     * Home and widget requests go into one map so that a location shown by several clients gets a
     * single job per type; pending jobs are then reconciled against that map before anything new
     * is scheduled.
     */
    final void validateWeatherJobs() {
            /*
             If home location
             1. Home job (id)
              a. current
              b. forecast
             If widget location
             2. widget job (id)
              a. current
              b. forecast
            */

        List<JobInfo> jobs = getPendingJobs();
        // Disabling cancels every pending job in the list, not only the weather ones.
        if (!enabled) {
            if (jobs != null && jobs.size() != 0) {
                for (JobInfo job : jobs) {
                    int jobId = job.getId();
                    getJobScheduler().cancel(jobId);
                }
            }
            return;
        }
        AppConfig appConfig = AppHost.getInstance().getModel();

        Map<String, JobsController.JobRequest> jobRequestList = new HashMap<>();

        boolean notification = AppHost.getInstance().isOngoingNotificationEnabled();
        boolean wallpaper = AppHost.getInstance().isWallpaperInstalled();

        String clientItem = null;
        if (wallpaper) {
            clientItem = "wallpaper";
        }
        // Assigned after the wallpaper check, so when both are on, "notification" wins; when
        // neither is on, clientItem stays null but no home request is built from it.
        if (notification) {
            clientItem = "notification";
        }



        // Reset first so the flags describe only this pass, not an earlier configuration.
        hasHomeJob = false;
        hasForecastJob = false;
        // nextFreeJobId increments before checking, so the first candidate is 2 and id 1 stays
        // free for the geo-location download.
        int jobId = 1;

        if (notification || wallpaper) {
            hasHomeJob = true;
            JobsController.JobRequest request = new JobsController.JobRequest(Location.ID_HOME, "current", clientItem);
            jobRequestList.put(request.getKey(), request);
            if (NotificationOptions.isForecastEnabled()) {
                hasForecastJob = true;
                request = new JobsController.JobRequest(Location.ID_HOME, "forecast", clientItem);
                jobRequestList.put(request.getKey(), request);
            }
        }

        ArrayList<WidgetItem> widgetItems = appConfig.getWidgetSettings().getWidgets();
        int n = widgetItems.size();
        for (int i = 0; i < n; i++) {
            WidgetItem widgetItem = widgetItems.get(i);
            // Compared with the widget's raw id, before normalization.
            boolean isHome = Location.ID_HOME.equals(widgetItem.locationId);

            if (isHome) {
                hasHomeJob = true;
            }

            // Keys use the normalized id, so widgets whose ids normalize to the same value share
            // one request.
            String locationId = LocationUtil.normalizeId(widgetItem.locationId);

            // a request already made for this key is kept
            String currentKey = locationId + "/current";
            // Reusing an earlier request, such as one made for the notification, keeps its
            // clientItem instead of replacing it with "widget".
            JobsController.JobRequest request = jobRequestList.get(currentKey);
            if (request == null) {
                request = new JobsController.JobRequest(locationId, "current", "widget");
            }
            jobRequestList.put(currentKey, request);

            // Forecast weather job should be scheduled only if at least one widget of this location needs weather
            boolean forecastNeeded = widgetItem.providerId == 3 || widgetItem.providerId == 6;
            // A home widget needing a forecast sets the home forecast flag even when the
            // notification forecast option is off.
            if (forecastNeeded) {
                if (isHome) {
                    hasForecastJob = true;
                }
                String forecastKey = locationId + "/forecast";
                request = jobRequestList.get(forecastKey);
                if (request == null) {
                    request = new JobsController.JobRequest(locationId, "forecast", "widget");
                }
                jobRequestList.put(forecastKey, request);
            }
        }


        // Only periodic WeatherJobService jobs are reconciled; one-off download jobs are left
        // alone. A match removes the key so it is not scheduled again and the existing job keeps
        // its id. If two pending jobs share a key, the first removes it and the second is
        // cancelled.
        if (jobs != null) {
            for (JobInfo job : jobs) {
                // Concatenating with "" yields the text "null" for a null class name, so equals
                // cannot throw.
                String componentName = "" + job.getService().getClassName();
                String jobName = WeatherJobService.class.getName();
                boolean isPrior = componentName.equals(jobName) && job.isPeriodic();
                if (!isPrior) continue;

                int priorJobId = job.getId();
                PersistableBundle extras = job.getExtras();
                String locationId = extras.getString("locationId");
                String requestId = extras.getString("requestId");
                // A job lacking these extras gives "null/null", which never matches because
                // request types are always "current" or "forecast", so such a job is cancelled.
                String key = locationId + "/" + requestId;
                if (jobRequestList.containsKey(key)) {
                    jobRequestList.remove(key);
                }
                else {
                    getJobScheduler().cancel(priorJobId);
                }
            }
        }

        // jobId carries over, so each search starts after the last id chosen; for pending ids
        // {2,3} the first request gets 4 and the next 5. HashMap order is unspecified, so which
        // request gets which id can vary between passes.
        for (Map.Entry<String, JobsController.JobRequest> entry : jobRequestList.entrySet()) {
            JobsController.JobRequest request = entry.getValue();
            jobId = nextFreeJobId(jobId, jobs);
            scheduleOngoingWeatherUpdate(jobId, request.locationId, request.type, request.clientItem);
        }
    }

    /**
     * Throws on a null location id; returns without scheduling when no LocationInfo exists for the
     * resolved id, so that request stays unscheduled until a later validation.
     */
    private void scheduleOngoingWeatherUpdate(int jobId, String locationId, String requestId, String clientItem) {
        if (locationId == null) {
            throw new RuntimeException("locationId is null");
        }
        // The remote value is in minutes; 30 gives 30 × 60 × 1000 = 1,800,000 ms, which replaces
        // the 900,000 ms default for this and later jobs.
        long intervalMillis = AppHost.getInstance().getRemoteConfig().getLong("job_controller_update_interval_minutes") * 60L * 1000;
        updateIntervalMs = intervalMillis;
        String resolvedId = AppHost.getInstance().getModel().getLocationManager().resolveId(locationId);
        LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
        if (info == null) return;

        info.formatTitleWithSubtitle();
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(App.getInstance().getContext().getPackageName(), WeatherJobService.class.getName()));
        // Persisted jobs survive a reboot, which needs the RECEIVE_BOOT_COMPLETED permission;
        // scheduleJob treats the exception about its absence separately.
        builder.setPersisted(true);
        builder.setPeriodic(updateIntervalMs);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        // validateWeatherJobs reads "locationId" and "requestId" back from these extras to rebuild
        // the key on the next pass; changing these names would make every existing job look stale
        // and be cancelled.
        PersistableBundle extras = new PersistableBundle();
        extras.putString("locationId", locationId);
        extras.putString("requestId", requestId);
        extras.putString("clientItem", clientItem);
        builder.setExtras(extras);

        String msg = "scheduleOngoingWeatherUpdate(), locationId=" + locationId + ", requestId=" + requestId + ", clientItem=" + clientItem + ", host.packageName=" + AppHost.getInstance().getContext().getPackageName();

        scheduleJob(jobId, builder, msg);
    }

    /**
     * Returns the first free job id after startId.
     */
    public int nextFreeJobId(int startId, List<JobInfo> pendingJobs) {
        // A null list returns startId itself rather than startId + 1.
        if (pendingJobs == null) return startId;
        int maxTryCount = 1000;
        int jobId = startId;
        // Tries up to 1000 ids above startId; with startId 2 and ids 3 and 4 pending, it returns
        // 5. If all 1000 are taken, it throws.
        for (int i = 0; i < maxTryCount; i++) {
            jobId++;
            JobInfo job = findPendingJob(jobId, pendingJobs);
            if (job == null) {
                return jobId;
            }
        }

        throw new RuntimeException("Too many jobs tried, n=" + maxTryCount);
    }

    /**
     * Schedules download of location info,
     * unless a download for the same resolved id is already pending.
     */
    public void scheduleLocationInfoDownload(String resolvedId, String clientItem) {
        AppLog.debug("JobsController.downloadLocationInfo(), resolvedId=" + resolvedId + ", myIsEnabled=" + enabled);

        if (!enabled) return;

        List<JobInfo> jobs = getPendingJobs();
        if (jobs != null) {
            for (JobInfo job : jobs) {
                String componentName = "" + job.getService().getClassName();
                String jobName = DownloadLocationInfoJobService.class.getName();
                boolean isDownloadLocationInfoJob = componentName.equals(jobName);
                if (!isDownloadLocationInfoJob) continue;

                PersistableBundle extras = job.getExtras();
                String pendingResolvedId = extras.getString("resolvedId");
                // do nothing, because the job already pending
                if (GeneralUtils.equalsNullSafe(pendingResolvedId, resolvedId)) {
                    AppLog.debug("downloadLocationInfo() skipped because thre request is already pending, resolvedId=" + resolvedId);
                    return;
                }
            }
        }

        // Searches ids above 2, so this job never takes id 1 or 2.
        int jobId = findFreeJobId(2);

        AppLog.debug("JobsController.downloadLocationInfo(), resolvedId=" + resolvedId + ", jobId=" + jobId);

        JobInfo job = getPendingJob(jobId);
        if (job != null) {
            getJobScheduler().cancel(jobId);
            AppLog.debug("JobsController, Pending downloadLocationInfo job cancelled due to new request");

        }
        // No periodic setting, so this runs once when a network is available.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(AppHost.getInstance().getContext().getPackageName(), DownloadLocationInfoJobService.class.getName()));
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("resolvedId", resolvedId);
        extras.putString("clientItem", clientItem);
        builder.setExtras(extras);

        String msg = "downloadLocationInfo(), resolvedId=" + resolvedId + ", host.packageName=" + AppHost.getInstance().getContext().getPackageName();
        scheduleJob(jobId, builder, msg);
    }

    /**
     * Schedules a one-time download of geo location info, replacing a pending one.
     */
    public void scheduleGeoLocationInfoDownload(double latitude, double longitude) {
        if (!enabled) return;

        JobInfo job = getPendingJob(1);
        if (job != null) {
            getJobScheduler().cancel(1);
            AppLog.debug("JobsController, Pending geo-location-info-download job cancelled due to new request" + ", lat=" + latitude + ", lon=" + longitude);
        }
        AppLog.debug("JobsController.downloadGeoLocationInfo()" + latitude + ", " + longitude + ", jobId=" + 1);
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(AppHost.getInstance().getContext().getPackageName(), DownloadGeoLocationInfoJobService.class.getName()));
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        PersistableBundle extras = new PersistableBundle();
        extras.putDouble("latitude", latitude);
        extras.putDouble("longitude", longitude);
        builder.setExtras(extras);
        String msg = "downloadGeoLocationInfo(), latitude=" + latitude + ", longitude=" + longitude + ", host.packageName=" + AppHost.getInstance().getContext().getPackageName();
        scheduleJob(1, builder, msg);
    }

    /**
     * Cancels only when a job with id 1 is found pending.
     */
    public void cancelGeoLocationInfoDownload() {
        JobInfo job = getPendingJob(1);
        if (job != null) {
            getJobScheduler().cancel(1);
            AppLog.debug("Pending geo-location-info-download job cancelled");
        }
    }

    /**
     * Throws IllegalStateException before touching jobs if the host model is not loaded; every
     * successful call also sends an analytics assert with the current stack.
     */
    public void rescheduleJobs() {
        if (!AppHost.getInstance().isHostModelLoaded()) {
            throw new IllegalStateException("HostModel is not loaded yet");
        }
        AppLog.logAnalyticsAssert("Jobs.rescheduleJobs()", GeneralUtils.currentStackTrace());
        validateWeatherJobs();
    }

    /**
     * Validates weather jobs and starts listening to changes that affect them.
     */
    public void startListening() {
        // Validation runs before any listener is added, so jobs match the current state even if no
        // change event ever fires.
        validateWeatherJobs();
        OngoingNotificationService.validate(AppHost.getInstance().getContext());

        AppConfig appConfig = AppHost.getInstance().getModel();
        AppHost.getInstance().onOngoingNotificationChange.add(this.hostModelListener);
        AppHost.getInstance().onWallpaperInstalledChange.add(this.weatherListener);
        appConfig.getWidgetSettings().eventDispatcher.add(this.locationsListener);
        AppHost.getInstance().getRemoteConfig().onChange.add(this.settingsListener);
        Options.getLoadedInstance().onChange.add(this.unitsListener);
    }

    /**
     * On API 24 and later, the scheduler is asked for the id directly and the list serves only as
     * a null guard; an IllegalArgumentException there is logged with the job id and treated as not
     * found. Older versions scan the list.
     */
    public JobInfo findPendingJob(int jobId, List<JobInfo> pendingJobs) {
        if (pendingJobs == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return getJobScheduler().getPendingJob(jobId);
            }
            catch (IllegalArgumentException exception) {
                Crashlytics.setInt("jobId", jobId);
                Crashlytics.logException(exception);

                return null;
            }
        }

        for (JobInfo info : pendingJobs) {
            if (info.getId() == jobId) {
                return info;
            }
        }

        return null;
    }

    /**
     * Returns null both when the job is not pending and when the pending list could not be read.
     */
    public JobInfo getPendingJob(int jobId) {
        List<JobInfo> pendingJobs = getPendingJobs();
        if (pendingJobs == null) {
            return null;
        }

        return findPendingJob(jobId, pendingJobs);
    }

    /**
     * JobScheduler.schedule returns 1 on success and 0 on failure. errorCode starts at 1, so a
     * caught exception leaves it at 1 and is not reported a second time below. An exception about
     * RECEIVE_BOOT_COMPLETED returns at once, without logging.
     */
    private int scheduleJob(int jobId, JobInfo.Builder builder, String contextString) {
        jobCounter++;
        JobInfo job = getPendingJob(jobId);
        int errorCode = 1;
        try {
            errorCode = getJobScheduler().schedule(builder.build());
        }
        catch (IllegalArgumentException e) {
            if (e.getMessage().contains("RECEIVE_BOOT_COMPLETED")) {
                return 1;
            }
            Crashlytics.setString("message", "JobsController.scheduleJob(), IllegalArgumentException");
            Crashlytics.setString("jobId", "" + jobId);
            Crashlytics.setString("contextString", contextString);
            Crashlytics.setString("ourJobCounter", "" + jobCounter);
            Crashlytics.logException(e);
        }
        catch (IllegalStateException e) {
            Crashlytics.setString("message", "JobsController.scheduleJob(), IllegalStateException");
            Crashlytics.setString("jobId", "" + jobId);
            Crashlytics.setString("contextString", contextString);
            Crashlytics.setString("ourJobCounter", "" + jobCounter);
            Crashlytics.logException(e);
        }
        String deviceName = Build.MODEL;
        // Success, or that one device model, returns silently; any other failure records the
        // pending state before and after, the builder and the counter, then logs a synthetic
        // IllegalStateException.
        if (errorCode > 0 || "ZUK Z2121".equals(deviceName)) {
            return errorCode;
        }
        JobInfo jobFound = getPendingJob(jobId);
        List<JobInfo> allPendingJob = getPendingJobs();
        Crashlytics.setString("deviceName", deviceName);
        Crashlytics.setString("allPendingJobs", "" + allPendingJob);
        Crashlytics.setString("errorCode", "" + errorCode);
        Crashlytics.setString("jobId", "" + jobId);
        Crashlytics.setString("builder", "" + builder);
        Crashlytics.setString("ourJobCounter", "" + jobCounter);
        Crashlytics.setString("contextString", contextString);
        Crashlytics.setString("jobFound", jobFound != null ? jobFound.toString() : "null");
        Crashlytics.setString("jobFoundBefore", job != null ? job.toString() : "null");
        Crashlytics.setString("possibleCause", "Returned from schedule(JobInfo) when an invalid parameter was supplied.");
        Crashlytics.logException(new IllegalStateException("JobScheduler.schedule() error"));
        return errorCode;
    }

    /**
     * Each listener holds this controller; startListening registers them on the notification,
     * wallpaper, widget settings, remote config and options dispatchers.
     */
    private EventListener hostModelListener = new OngoingNotificationListener(this);
    private EventListener weatherListener = new WallpaperInstalledListener(this);
    private EventListener locationsListener = new WidgetInfosChangeListener(this);
    private EventListener settingsListener = new JobControllerSettingListener(this);
    private EventListener unitsListener = new JobControllerRefreshListener(this);

}
