/*
 * Periodic worker that asks the showcase repository for an update task and completes its future
 * from that task's finish signal. On success it may also enqueue CheckNewLandscapesWorker. The
 * task field holds the running update and is shared with ShowcaseTaskListener, which clears it
 * when the task finishes.
 */
package yo.host.worker;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import app.runtime.App;
import app.runtime.AppLog;
import app.task.composite.Task2;

import java.util.concurrent.TimeUnit;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.host.storage.SettingsPrefs;
import yo.lib.model.repository.YoRepository;

public class CheckShowcaseVersionWorker extends ListenableWorker {
    Task2 task;
    private Handler handler;

    public CheckShowcaseVersionWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        handler = App.getInstance().getHandler();
    }

    /**
     * Runs every 25 hours, or every 60 minutes with debug logging on, and only with a connected
     * network. KEEP leaves an existing schedule untouched, so repeated calls do not reset the
     * period.
     */
    public static void enqueue() {
        AppLog.info("CheckShowcaseVersionWorker", "enqueue");
        long period = AppLog.debugEnabled ? 60 : 25;
        TimeUnit unit = AppLog.debugEnabled ? TimeUnit.MINUTES : TimeUnit.HOURS;
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(CheckShowcaseVersionWorker.class, period, unit).addTag("showcase").setConstraints(builder.build()).build();
        WorkManager.getInstance().enqueueUniquePeriodicWork("showcase", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Does nothing while a notification is pending. On first use it stores now plus timeOffset,
     * which defers the first check. For example, with now = 1000 and timeOffset = 500 it stores
     * 1500, and the check is enqueued once now reaches 1500.
     */
    final void checkNewLandscapesIfDue() {
        long when;
        long now;
        boolean isDebug;
        if (!SettingsPrefs.getBoolean("new_landscapes_notification_pending", false)) {
            now = TimeUtil.now();
            when = SettingsPrefs.getLong("new_landscapes_check_gmt", 0);
            if (when == 0) {
                when = SettingsPrefs.timeOffset + now;
                SettingsPrefs.putLong("new_landscapes_check_gmt", when);
            }
            if (AppLog.debugEnabled || SettingsPrefs.getVersionCode() < 644) {
                isDebug = true;
            } else {
                isDebug = false;
            }
            // Debug builds and older versions check right away
            if (isDebug) {
                when = now;
            }
            if (now >= when) {
                CheckNewLandscapesWorker.enqueue();
            }
        }
    }

    @NonNull
    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        AppLog.info("CheckShowcaseVersionWorker", "startWork");
        return CallbackToFutureAdapter.getFuture(new CheckForUpdatesFactory(this));
    }

    final void checkForUpdates(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        AppLog.info("CheckShowcaseVersionWorker", "checkForUpdates: ...");
        // Guards against a second concurrent check: it asserts, then returns without touching the
        // completer.
        GeneralUtils.assertTrue(task == null, "Task is already running");
        if (task != null) {
            return;
        }
        // The repository task may already be running, so it is started only if it is idle. The
        // listener is attached before starting so the finish signal is not missed.
        task = YoRepository.geti().getShowcaseRepository().requestUpdateTask();
        task.onFinishSignal.add(new ShowcaseTaskListener(this, completer));
        if (!task.isRunning()) {
            task.start();
        }
    }

}
