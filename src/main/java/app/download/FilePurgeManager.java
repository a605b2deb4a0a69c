/*
 * A main-thread singleton that runs a purge task only when no tracked download tasks are running.
 * Running tasks join a watcher CompositeTask through addTask. schedulePurge stores the purge task
 * and either starts it at once when the group is idle or waits for the group's finish signal
 * through a one-shot PurgeListener. Scheduling again cancels the previous purge task, and
 * PurgeFinishListener clears the field when a purge ends.
 */
package app.download;

import android.support.annotation.MainThread;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;

/**
 * Keeps track of file download tasks and schedules files purge
 */
public class FilePurgeManager {

    private final EventListener timeoutListener = new TimeoutListener(this);
    Task2 purgeTask;
    private static FilePurgeManager instance;

    CompositeTask taskGroup;

    @MainThread
    private FilePurgeManager() {
        taskGroup = new CompositeTask();
        taskGroup.setWatcher(true);
    }

    @MainThread
    public static FilePurgeManager getInstance() {
        // Lazy creation without locking depends on main-thread-only access.
        if (instance == null) {
            instance = new FilePurgeManager();
        }

        return instance;
    }

    @MainThread
    final void purge() {
        AppLog.debug("FilePurgeManager.purge()");

        // A purge task can start only once, so purge() needs a fresh task stored by schedulePurge.
        if (purgeTask.isRunning() || purgeTask.isFinished()) throw new IllegalStateException("purge task running or finished");

        purgeTask.onFinishSignal.addOnce(new PurgeFinishListener(this));
        purgeTask.start();
    }

    @MainThread
    public void schedulePurge(Task2 purgeTask) {
        // An earlier purge that has not started is still waiting on the group's finish listener.
        boolean waiting = this.purgeTask != null && !this.purgeTask.isRunning() && !this.purgeTask.isFinished();
        // The replaced task is cancelled whether or not it had started.
        if (this.purgeTask != null) this.purgeTask.cancel();

        this.purgeTask = purgeTask;
        // When the group is idle, the purge runs now. Otherwise one PurgeListener is added per
        // wait. If an earlier purge that has not started is already waiting, its listener will run
        // purge() with the new task, so no second listener is added.
        if (!taskGroup.isRunning()) purge();
        else if (!waiting) taskGroup.onFinishSignal.addOnce(new PurgeListener(this));
    }

    @MainThread
    public void addTask(Task2 task) {
        // Only tasks that are already running are accepted. Otherwise the task's description is
        // recorded for crash reports and an exception is thrown.
        if (!task.isRunning()) {
            com.crashlytics.android.Crashlytics.setString("task", task.toString());
            throw new IllegalStateException("Task is not running");
        }

        taskGroup.add(task);
    }

    @MainThread
    public CompositeTask getTaskGroup() {
        return taskGroup;
    }

    @MainThread
    public Task2 getPurgeTask() {
        return purgeTask;
    }
}
