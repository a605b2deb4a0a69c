/*
 * Downloads one URL into a cache directory and finishes once the file exists there, acting as the
 * shared worker that CachedFileTask instances subscribe to. On start it registers in
 * MasterTaskRegistry and finishes at once if the file is already in cacheDir or in the override
 * directory. Otherwise it builds a request that writes to a temporary .download file.
 * DownloadCompleteHandler then renames that file and calls onFileReady or errorFinish, while
 * ProgressForwarder reports percent progress. doFinish unregisters the task and cancels any live
 * request. In beta builds a static map detects two masters downloading the same URL at once.
 */
package app.download;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import app.httploader.DownloadsMonitor;
import app.httploader.InternetLock;
import app.httploader.NetworkLoader;
import app.locale.RsLocale;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import java.io.File;
import java.util.HashMap;

import lib.downloader.Downloader;
import lib.downloader.request.DownloadRequest;
import lib.downloader.request.Priority;
import rs.lib.util.GeneralUtils;

/**
 * Task that loads file and notifies when file is ready
 */
public class FileDownloadMasterTask extends Task2 {

    /**
     * Beta-only map from URL to its running master, used to report duplicate downloads. doStart
     * adds entries and doFinish removes them.
     */
    private static HashMap<String, FileDownloadMasterTask> runningTasks = new HashMap<>();
    protected final File cacheDir;
    protected String url;
    protected File overrideDir = null;
    /**
     * Captures the call stack at creation, so a duplicate-download report can show where both
     * tasks came from.
     */
    private final Exception createTrace;
    public boolean manual;
    /**
     * Set while a request is in flight. The handlers null it when they finish the task with an
     * error, and doFinish cancels it if it is still set.
     */
    DownloadRequest downloadRequest;

    @MainThread
    protected FileDownloadMasterTask(@NonNull String url, File cacheDir) {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        this.url = url;
        this.cacheDir = cacheDir;

        createTrace = new Exception();
        userCanRetryAfterError = true;
        setName("FileDownloadMasterTask, url=" + url);
    }

    @Override
    protected void doFinish(TaskEvent event) {
        // Removes the registry entry, so later callers create a new master instead of joining a
        // finished one.
        MasterTaskRegistry.getInstance().onTaskFinish(this);

        if (AppLog.beta) {
            String strUri = this.url.toString();
            runningTasks.remove(strUri);
        }

        if (downloadRequest != null) {
            // The listener is removed and the request flagged as cancelled before cancel(), so no
            // further progress reaches this finished task.
            downloadRequest.setOnProgressListener(null);
            downloadRequest.setCancelled(true);
            if (downloadRequest != null) {
                downloadRequest.cancel();
                downloadRequest = null;
            }
        }
    }

    @Override
    protected final void doRetry(boolean manual) {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        // Clears the stored error, so FinishListener and CachedFileTask.doStart, which check
        // getError, no longer see the old failure.
        myError = null;
        retryDownload(manual);
    }

    @Override @MainThread
    protected void doStart() {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        // Registered before the cache check, so the task counts as pending even when it finishes
        // at once; doFinish removes it again.
        MasterTaskRegistry.getInstance().onTaskStarted(this);

        // A cached file needs no network work, so the task completes without creating a request.
        if (hasCachedFile()) {
            done();
            return;
        }

        if (AppLog.beta) {
            String strUri = this.url.toString();
            FileDownloadMasterTask pendingTask = runningTasks.get(strUri);
            // A duplicate is reported as an analytics assert rather than thrown. This task still
            // replaces the earlier entry and goes on to download.
            if (pendingTask != null) {
                String message = "BETA. FileDownloadMasterTask.doStart(), file is already being downloaded";
                String details = "url=" + strUri + ", myCreateTrace...\n" + GeneralUtils.stackTraceToString(createTrace) + ", pendingTask.myCreateTrace...\n" + GeneralUtils.stackTraceToString(pendingTask.createTrace);
                AppLog.logAnalyticsAssert(message, details);
            }

            runningTasks.put(strUri, this);
        }

        startDownload(manual);
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void log(String message, Object... args) {
        AppLog.recordCrash("Task", super.toString() + "::" + message, args);
        super.log(message, args);
    }

    @Override
    public String toString() {

        String resource = url;
        if (resource.endsWith(".png") || resource.endsWith(".jpg")) {
            int slashIndex = resource.lastIndexOf("/");
            resource = resource.substring(slashIndex + 1);
        }

        return super.toString() + ", resource=" + resource;
    }

    protected void startDownload(boolean manual) {
        // mkdirs returns false when the directory already exists, so its result is not checked.
        cacheDir.mkdirs();

        Uri uri = Uri.parse(url);
        File destFile = new File(cacheDir, uri.getLastPathSegment());

        // The download goes to the target name plus ".download", for example b.png.download, and
        // is renamed on completion. A file left over from an earlier attempt is deleted first.
        File tmpFile = new File(cacheDir, destFile.getName() + ".download");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        Bundle params = new Bundle();
        params.putString("name", destFile.getName());
        App.getInstance().analytics.logEvent("download_file", params);

        // The monitor is notified before the internet-lock check, so a blocked attempt is still
        // recorded as started.
        DownloadsMonitor.getSharedInstance().notifyStart(url, constructionStack, myName, manual);

        // While the internet lock is on, the task fails at once with internetAccessLocked and no
        // request is made.
        if (InternetLock.isLocked()) {
            errorFinish(new LoaderError("internetAccessLocked", RsLocale.translate("Update error")));
            return;
        }

        DownloadRequest.Builder builder = Downloader.download(url, tmpFile.getParent(), tmpFile.getName());
        builder.setTag(url);
        builder.setHttpClient(NetworkLoader.getSharedClient());
        builder.configure();
        builder.setPriority(Priority.MEDIUM);

        // User-initiated downloads carry a manual header on the request.
        if (manual) builder.setHeader("manual", "true");

        downloadRequest = builder.build();
        // The progress listener is attached before start, so progress from the beginning of the
        // transfer is forwarded.
        downloadRequest.setOnProgressListener(new ProgressForwarder(this));
        downloadRequest.start(new DownloadCompleteHandler(this, tmpFile, destFile));
    }

    /**
     * Checks cacheDir first, then overrideDir if it is set, for a file named after the URL's last
     * path segment. A copy in either place counts as cached.
     */
    protected boolean hasCachedFile() {
        Uri uri = Uri.parse(url);
        String filename = uri.getLastPathSegment();
        File file = new File(cacheDir, filename);

        if (file.exists()) return true;
        if (overrideDir != null) {
            file = new File(overrideDir, filename);
            if (file.exists()) return true;
        }

        return false;
    }

    protected void retryDownload(boolean manual) {
        // A leftover request is only logged; startDownload then creates a new request and
        // overwrites the reference.
        if (downloadRequest != null) AppLog.error("doRetryDownload(), myDownloadRequest != null");

        startDownload(manual);
    }

    public void setOverrideDir(File overrideDir) {
        if (this.overrideDir == overrideDir) return;
        this.overrideDir = overrideDir;
    }

    /**
     * DownloadCompleteHandler calls this after the rename succeeds.
     */
    protected void onFileReady() {
        done();
    }
}
