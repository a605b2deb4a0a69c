/*
 * Loads weather for one request, preferring the local cache and downloading only when needed. On
 * start it either joins a load task already running for the same location, request and provider,
 * mirroring its progress and outcome, or registers itself with the manager. A registered task
 * checks the cache entity, loading it asynchronously when it is not in memory, and downloads when
 * the entity is stale, has an error or the cache is ignored. An optional timer ends the task with
 * an error. doFinish unhooks every listener, cancels an unfinished download and reports to the
 * manager only for a registered task.
 */
package yo.lib.model.weather;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import rs.lib.util.Timer;

import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.cache.WeatherCacheEntityLoadTask;

public class WeatherLoadTask extends Task2 {
    /**
     * A timeout of 0 means no timer is started, and startTimeoutTimer refuses it.
     */
    private static final long DEFAULT_TIMEOUT = 0;
    private WeatherCacheEntity myCacheEntity;
    /**
     * Set only when this task joined another running task for the same request; such a task never
     * registers with the manager and ends when the joined task ends.
     */
    private WeatherLoadTask myPendingTask;
    private WeatherRequest myRequest;
    private WeatherDownloadTask myDownloadTask;
    private Timer myTimeoutTimer;
    private long myTimeoutMs = DEFAULT_TIMEOUT;

    /**
     * Runs when the asynchronous cache entity load ends; a null entity leads to a connection check
     * and a download.
     */
    private Task2.TaskFinishListener onCacheEntityTaskFinish = new TaskFinishListener() {
        @Override
        public void onFinish(TaskEvent event) {
            WeatherCacheEntityLoadTask task = (WeatherCacheEntityLoadTask)event.getTask();
            WeatherCacheEntity entity = task.getEntity();
            onCacheEntityReady(entity);
        }
    };

    private EventListener onPendingLoadProgress = new EventListener() {
        @Override
        public void onEvent(Event event) {
            TaskEvent e = (TaskEvent) event;
            progress(e.progress, e.total);
        }
    };


    private EventListener onPendingLoadFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Task2 task = myPendingTask;
            // A cancelled joined task cancels this one too, but only while this task still runs,
            // so a task that has already finished is not cancelled again.
            if (task.isCancelled()) {
                if (myIsRunning) {
                    cancel();
                }
                return;
            }

            if (task.getError() != null) {
                errorFinish(task.getError());
            } else {
                done();
            }
        }
    };


    private EventListener onWeatherDownloadProgress = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myIsCancelled) return;
            TaskEvent task = (TaskEvent)event;
            progress(task.progress, task.total);
        }
    };


    private EventListener onWeatherDownloadFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The cache is updated from the download before the outcome is checked, so even a
            // failed download passes through it. An error finishes the task even after
            // cancellation, while a success is dropped once the task is cancelled.
            WeatherManager.geti().getCache().afterWeatherDownload(myDownloadTask);
            LoaderError error = myDownloadTask.getError();
            AppLog.debug("WeatherLoadTask.onWeatherDownloadFinish(), success=" + myDownloadTask.isSuccess() + ", url=" + myDownloadTask.getUrl());
            if (error != null) {
                errorFinish(error);
            }
            else {
                if (myIsCancelled) return;
                done();
            }
        }
    };

    public WeatherRequest getRequest() {
        return myRequest;
    }

    private EventListener onTimeout = new EventListener() {
        @Override
        public void onEvent(Event event) {
            AppLog.debug("WeatherLoadTask.onTimeout()");
            // The timer can fire after the task has ended, and then it does nothing.
            if (!isRunning()) {
                return;
            }
            LoaderError e = new LoaderError("error", RsLocale.translate("Update error"));
            e.appendDetail("Timeout expired, ms=" + myTimeoutMs);
            errorFinish(e);
        }
    };

    public WeatherLoadTask(WeatherRequest request) {
        myThreadController = App.getInstance().mainThreadController;
        myThread = myThreadController.getThread();
        myName = "WeatherLoadTask, request=" + request.getRequestId();
        myLabel = RsLocale.translate("Updating weather");
        myRequest = request;
    }

    private void downloadWeather() {
        log("downloadWeather:");
        // The timer only runs when a timeout was set through setTimeoutMs before start.
        if (myTimeoutMs != DEFAULT_TIMEOUT) {
            startTimeoutTimer();
        }
        WeatherDownloadTask t = new WeatherDownloadTask(myRequest);
        // Chains the construction stacks so that a trace from the download shows which load task
        // created it.
        t.constructionStack.initCause(constructionStack);
        t.setName("WeatherDownloadTask from WeatherLoadTask, requestId=" + myRequest.getRequestId());
        myDownloadTask = t;
        myDownloadTask.onProgressSignal.add(onWeatherDownloadProgress);
        myDownloadTask.onFinishSignal.add(onWeatherDownloadFinish);
        myDownloadTask.start();
    }

    private void onCacheEntityReady(WeatherCacheEntity entity) {
        //an up-to-date cached entity finishes the task, unless the local cache is ignored
        if (entity != null && entity.isUpdated() && entity.getError() == null && !myRequest.ignoreLocalCache) {
            done();
        }
        else {
            // Without a connection no download is tried and the task fails with a noConnection
            // error.
            if (!App.getInstance().hasConnection()) {
                errorFinish(new LoaderError("noConnection", "No connection"));
                return;
            }
            downloadWeather();
        }
    }

    private void startTimeoutTimer() {
        // Callers check the timeout first, because a timeout of 0 throws here. The timer is
        // created once and reused, and cancel followed by start restarts its countdown from zero.
        if (myTimeoutMs == DEFAULT_TIMEOUT) throw new RuntimeException("myTimeoutMs is 0");
        if (myTimeoutTimer == null) {
            myTimeoutTimer = new Timer(myTimeoutMs, 1);
        }
        Timer t = myTimeoutTimer;
        t.dispatcher.add(onTimeout);
        t.cancel();
        t.start();
    }

    public WeatherDownloadTask getDownloadTask() {
        return myDownloadTask;
    }

    @Override
    protected void doFinish(TaskEvent theEvent) {
        log("doFinish");
        // Listeners come off before the download is cancelled, so the cancellation cannot call
        // back into this finished task.
        if (myDownloadTask != null) {
            myDownloadTask.onProgressSignal.removeListener(onWeatherDownloadProgress);
            myDownloadTask.onFinishSignal.removeListener(onWeatherDownloadFinish);
            if (!myDownloadTask.isFinished()) {
                myDownloadTask.cancel();
            }
        }
        if (myTimeoutTimer != null) {
            myTimeoutTimer.dispatcher.removeListener(onTimeout);
            myTimeoutTimer.stop();
            myTimeoutTimer = null;
        }
        Task2 task = myPendingTask;
        // Only a task that ran handleWeatherTaskLaunch is in the manager's pool, so only it
        // reports the finish; a joiner just unhooks from the task it followed.
        if (task == null) {
            WeatherManager.geti().handleWeatherTaskFinish(theEvent);
        } else {
            myPendingTask.onProgressSignal.removeListener(onPendingLoadProgress);
            myPendingTask.onFinishSignal.removeListener(onPendingLoadFinish);
            myPendingTask = null;
        }
        myDownloadTask = null;
    }

    /**
     * Loading is needed unless the local cache holds an up-to-date entity without error.
     */
    @Override
    protected boolean doNeed() {
        if (myRequest.ignoreLocalCache) return true;
        WeatherCache c = WeatherManager.geti().getCache();
        WeatherCacheEntity e = c.getEntity(myRequest, false);
        if (e == null) return true;
        return !e.isUpdated() || e.getError() != null;
    }

    /**
     * Joins an already running task for the same request if there is one,
     * otherwise uses the cache entity (loading it when absent) and downloads the weather if needed.
     */
    @Override
    protected void doStart() {
        log("doStart: %s", myRequest);
        // A null provider id in the request matches a running task with any provider.
        WeatherLoadTask task = WeatherManager.geti().findWeatherTask(myRequest.getLocationId(), myRequest.getRequestId(), myRequest.getProviderId());
        if (task != null) {
            if (myTimeoutMs != DEFAULT_TIMEOUT) {
                startTimeoutTimer();
            }
            myPendingTask = task;
            myPendingTask.onProgressSignal.add(onPendingLoadProgress);
            myPendingTask.onFinishSignal.add(onPendingLoadFinish);
            return;
        }
        // Registering before any asynchronous work means a second task for the same request that
        // starts meanwhile finds this one and joins it instead of downloading again.
        WeatherManager.geti().handleWeatherTaskLaunch(this);
        WeatherCacheEntity e = WeatherManager.geti().getCache().getEntity(myRequest, false);
        if (e != null) {
            onCacheEntityReady(e);
            return;
        }
        // The entity is not in memory, so it is loaded asynchronously and the flow goes on in
        // onCacheEntityReady.
        Task2 t = new WeatherCacheEntityLoadTask(myRequest);
        t.onFinishCallback = onCacheEntityTaskFinish;
        t.start();
    }

    /**
     * The value is a timeout in milliseconds and only affects timers started after the call, so it
     * must be set before start; 0 turns the timeout off.
     */
    public void setTimeoutMs(long maxAge) {
        myTimeoutMs = maxAge;
    }

    @Override
    public String toString() {
        String h = "[WeatherLoadTask] " + myRequest.toString();
        h += ", uin=" + getUin();
        return h;
    }
}
