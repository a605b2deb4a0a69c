/*
 * Gives one caller a task that resolves a URL to a file in a cache directory, sharing the actual
 * download with other callers of the same URL. On start it computes the local file URI, then looks
 * up a pending FileDownloadMasterTask in MasterTaskRegistry or creates one. It subscribes its
 * three listeners to the master's progress, error and finish signals, and starts the master only
 * if it is not already running. The listeners forward those signals to this task, and doFinish
 * detaches them so the shared master stops calling back. The constructor and start must both run
 * on the main thread.
 */
package app.download;

import android.net.Uri;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import app.runtime.App;
import app.runtime.event.EventListener;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import java.io.File;

import rs.lib.util.GeneralUtils;

/**
 * Task that starts loading file and notifies when file is ready
 */
public class CachedFileTask extends Task2 {
    /**
     * Must match the cache directory of any master task it joins, or doStart throws.
     */
    protected final File cacheDir;
    protected String url;
    protected File overrideDir = null;
    FileDownloadMasterTask masterTask;
    /**
     * Copied only to a master task this task creates; a master it joins keeps its own value.
     */
    public boolean manual;
    /**
     * Each listener is created once per task, so doFinish removes the same instances that doStart
     * added.
     */
    private EventListener myProgressListener = new ProgressListener(this);
    private EventListener myErrorListener = new ErrorListener(this);
    private EventListener myFinishListener = new FinishListener(this);
    /**
     * Null until doStart runs.
     */
    private Uri myUri;

    @MainThread
    public CachedFileTask(@NonNull String uri, File cacheDir) {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        url = uri;
        this.cacheDir = cacheDir;
    }

    public Uri getUri() {
        return myUri;
    }

    @Override
    protected void doFinish(TaskEvent event) {
        // masterTask is null if doStart has not run. Clearing it afterwards makes a second finish
        // do nothing.
        if (this.masterTask != null) {
            masterTask.onProgressSignal.remove(myProgressListener);
            masterTask.onErrorSignal.remove(myErrorListener);
            masterTask.onFinishSignal.remove(myFinishListener);
            this.masterTask = null;
        }
    }

    @Override @MainThread
    protected void doStart() {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new IllegalThreadStateException("Main thread expected");

        Uri uri = Uri.parse(url);
        File file = new File(cacheDir, uri.getLastPathSegment());
        myUri = Uri.parse("file://" + file.getAbsolutePath());

        // Joins a master that has started and not yet finished for the same URL string, so one
        // download serves every caller.
        masterTask = MasterTaskRegistry.getInstance().findPending(url);
        if (masterTask == null)
        {
            // A new master is not running yet and is started at the end of this method.
            masterTask = createMasterTask();
            masterTask.manual = manual;
        }
        else if (masterTask.getError() != null)
        {
            // A pending master that has already failed is not restarted. Its stored error event is
            // handed to retranslateOnError, and no listeners are added.
            TaskEvent errorEvent = masterTask.getErrorEvent();
            if (errorEvent == null) throw new IllegalStateException("errorEvent is null, error=" + myError + ", task=" + masterTask);

            retranslateOnError(errorEvent);
            return;
        }
        else if (masterTask.isFinished()) throw new IllegalStateException("myMasterTask is finished, url=" + masterTask.getUrl());

        // Callers that share a URL must agree on the cache directory, because myUri was computed
        // from this task's own cacheDir.
        if (!GeneralUtils.equalsNullSafe(masterTask.cacheDir.getAbsolutePath(), cacheDir.getAbsolutePath())) throw new IllegalStateException("cache paths mismatch, myUri="
                + url + ", myDir=" + cacheDir + ", myMasterTask.myDir=" + masterTask.cacheDir);

        masterTask.onProgressSignal.add(myProgressListener);
        masterTask.onErrorSignal.add(myErrorListener);
        masterTask.onFinishSignal.add(myFinishListener);

        // A master that is already running is left as it is; a fresh one is started here.
        if (!masterTask.isRunning()) masterTask.start();
    }

    /**
     * Subclasses can override this to supply a differently configured master. The override
     * directory is passed on so the master's cache check also looks there.
     */
    protected FileDownloadMasterTask createMasterTask() {
        FileDownloadMasterTask task = new FileDownloadMasterTask(url, cacheDir);
        task.setOverrideDir(overrideDir);
        return task;
    }

    /**
     * Affects only masters created after this call.
     */
    public void setOverrideDir(File overrideDir) {
        if (this.overrideDir == overrideDir) return;
        this.overrideDir = overrideDir;
    }
}
