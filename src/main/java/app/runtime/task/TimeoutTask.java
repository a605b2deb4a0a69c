/*
 * The timer is set on this task's thread before the wrapped task starts, and doFinish removes it
 * however the wrapper ends. Whichever comes first, the wrapped task's end through follow or the
 * timer, decides the outcome.
 */
package app.runtime.task;

import app.runtime.AppLog;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * Runs the wrapped task but waits for it no longer than the given milliseconds: after that the
 * wrapper ends with success and the wrapped task goes on alone.
 */
public class TimeoutTask extends TaskWrapper {
    private final long myTimeoutMs;

    private final Runnable myTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // If the wrapped task or a cancel has already ended the wrapper, the timer does
            // nothing.
            if (!isRunning()) {
                return;
            }
            AppLog.debug("TimeoutTask, " + myTimeoutMs + " ms passed, task=" + myTask);
            // Ends with success rather than an error, so callers go on as if the wait had worked;
            // reflectFinish ignores the wrapped task's later end.
            done();
        }
    };

    public TimeoutTask(long timeoutMs, Task2 task) {
        super(task);
        myTimeoutMs = timeoutMs;
    }

    @Override
    protected void doStart() {
        myThreadController.postDelayed(myTimeoutRunnable, myTimeoutMs);
        if (!myTask.isStarted()) {
            myTask.start();
        }
        follow();
    }

    @Override
    protected void doFinish(TaskEvent event) {
        myThreadController.removeCallbacks(myTimeoutRunnable);
    }
}
