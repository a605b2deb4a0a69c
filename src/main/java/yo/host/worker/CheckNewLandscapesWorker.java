/*
 * One-time worker that scans the cached showcase for landscapes or groups that are new but not yet
 * notified. startWork goes through StartWorkFactory and StartWorkRunnable, which store the
 * completer on this worker and start a ShowcaseCheckTask. That task calls checkNewLandscapes on
 * the IO executor. The result is logged to analytics and, if positive, a pending-notification flag
 * is saved. The next-check time is then saved and the future completes with success.
 */
package yo.host.worker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import app.runtime.App;
import app.runtime.AppLog;
import app.task.composite.Task2;

import rs.lib.time.TimeUtil;

import yo.host.storage.SettingsPrefs;
import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class CheckNewLandscapesWorker extends ListenableWorker {
    CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;
    Task2 task;

    public CheckNewLandscapesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * The KEEP policy means that while a "show_whats_new" request is still queued or running, a
     * new call adds nothing.
     */
    public static void enqueue() {
        AppLog.info("CheckNewLandscapesWorker", "enqueue");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CheckNewLandscapesWorker.class).build();
        WorkManager workManager = WorkManager.getInstance();
        workManager.beginUniqueWork("show_whats_new", ExistingWorkPolicy.KEEP, request).enqueue();
    }

    /**
     * Stops at the first hit. A hit is a group flagged new and not notified, or a landscape of
     * that group whose info in the collection is new and not notified. Landscapes with no entry in
     * the collection are skipped.
     */
    private boolean hasNewLandscapes() {
        boolean hasNew = false;
        long startTime = System.currentTimeMillis();
        ShowcaseWithGroups showcase = YoRepository.geti().getShowcaseRepository().retrieveShowcase();
        LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.geti();
        for (int i = 0; i < showcase.groups.size(); i++) {
            GroupEntity groupEntity = showcase.groups.get(i);
            LocalGroupInfo localInfo = groupEntity.localInfo;
            if (localInfo.isNew && !localInfo.isNotified) {
                hasNew = true;
                break;
            }
            for (int k = 0; k < groupEntity.serverInfo.landscapes.size(); k++) {
                // Lookup key is the photo landscape URL built from the server's numeric id.
                LandscapeInfo landscapeInfo = landscapeInfoCollection.get(LandscapeServer.resolvePhotoLandscapeUrl(Integer.toString(groupEntity.serverInfo.landscapes.get(k).id)));
                if (landscapeInfo != null && landscapeInfo.isNew() && !landscapeInfo.isNotified()) {
                    hasNew = true;
                    break;
                }
            }
            // The inner break leaves only the landscape loop, so this check ends the group loop
            // too.
            if (hasNew) {
                break;
            }
        }
        AppLog.infoFormat("CheckNewLandscapesWorker", "checkNewLandscapesAndGroups: hasNew=%b, %d ms", hasNew, System.currentTimeMillis() - startTime);
        return hasNew;
    }

    @NonNull
    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        AppLog.info("CheckNewLandscapesWorker", "startWork");
        return CallbackToFutureAdapter.getFuture(new StartWorkFactory(this));
    }

    /**
     * Requires completer to be set first, which StartWorkRunnable does before starting the task.
     */
    @NonNull
    public void checkNewLandscapes() {
        boolean hasNew = hasNewLandscapes();
        Bundle params = new Bundle();
        params.putBoolean("have_new", hasNew);
        App.getInstance().analytics.logEvent("new_landscapes_check", params);
        if (hasNew) {
            SettingsPrefs.putBoolean("new_landscapes_notification_pending", true);
            App.getInstance().analytics.logEvent("new_landscapes_notif_pending", null);
        }
        // Stores now plus timeOffset, so CheckShowcaseVersionWorker treats the next check as due
        // once timeOffset has elapsed.
        SettingsPrefs.putLong("new_landscapes_check_gmt", TimeUtil.now() + SettingsPrefs.timeOffset);
        this.completer.set(ListenableWorker.Result.success());
        AppLog.info("CheckNewLandscapesWorker", "finished");
    }

}
