/*
 * A singleton map from URL string to the FileDownloadMasterTask that has started and not yet
 * finished for it, so CachedFileTask can join an existing download instead of starting another.
 * Masters add themselves in doStart and remove themselves in doFinish. Each public method checks
 * that it runs on the main thread and is also synchronized. A later master for the same URL
 * replaces the earlier entry.
 */
package app.download;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import app.runtime.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of pending master tasks
 */
public class MasterTaskRegistry {
    private static MasterTaskRegistry instance;
    private Map<String, FileDownloadMasterTask> pendingTasks = new HashMap<>();

    @Nullable @UiThread
    public synchronized FileDownloadMasterTask findPending(String uri) {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        FileDownloadMasterTask task = pendingTasks.get(uri);
        boolean pending = task != null;
        log("findPendingMasterTask: %s, pending=%b", uri, pending);

        // Returns null when no master is pending for that exact string; the URL is not normalized.
        return pending ? task : null;
    }

    @UiThread
    public synchronized void onTaskStarted(FileDownloadMasterTask task) {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        String url = task.getUrl().toString();
        log("onDownloadTaskStarted: %s", url);
        pendingTasks.put(url, task);
    }

    @UiThread
    public synchronized void onTaskFinish(FileDownloadMasterTask task) {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        String url = task.getUrl().toString();
        log("onDownloadTaskFinish: %s, success=%b", url, task.isSuccess());
        pendingTasks.remove(url);
    }

    /**
     * Created lazily on the first call.
     */
    public static MasterTaskRegistry getInstance() {
        if (instance == null) {
            instance = new MasterTaskRegistry();
        }

        return instance;
    }

    private void log(String message, Object... args) {
        // logging is disabled
    }
}
