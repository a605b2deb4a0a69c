/*
 * Subclasses decide when to start the wrapped task and then call follow, which hooks a one-time
 * finish listener. onWrappedFinish may be overridden to change threads before reflectFinish copies
 * the outcome onto the wrapper.
 */
package app.runtime.task;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;

/**
 * A task standing for another task: it ends as the wrapped task ends, with its error, cancel or
 * success.
 */
public abstract class TaskWrapper extends Task2 {
    protected Task2 myTask;

    private final EventListener onTaskFinish = new EventListener() {
        @Override
        public void onEvent(Event e) {
            onWrappedFinish();
        }
    };

    protected TaskWrapper(Task2 task) {
        myTask = task;
    }

    public Task2 getTask() {
        return myTask;
    }

    /**
     * Starts following the wrapped task; a task that already finished ends the wrapper at once.
     */
    protected final void follow() {
        // Without this check, a task that ended before follow would never signal again and the
        // wrapper would never end.
        if (myTask.isFinished()) {
            reflectFinish();
            return;
        }
        myTask.onFinishSignal.addOnce(onTaskFinish);
    }

    /**
     * Called on the wrapped task's thread; by default the wrapper ends there too.
     */
    protected void onWrappedFinish() {
        reflectFinish();
    }

    protected final void reflectFinish() {
        // A wrapper that has already ended, by timeout or cancel, ignores the wrapped task's later
        // end.
        if (!isRunning()) {
            return;
        }
        // An error wins over a cancel: a task with both ends the wrapper with its error.
        if (myTask.getError() != null) {
            errorFinish(myTask.getError());
        }
        else if (myTask.isCancelled()) {
            cancel();
        }
        else {
            done();
        }
    }

    @Override
    protected void doCancel() {
        // The listener is removed first, so the wrapped task's own cancel does not come back
        // through reflectFinish.
        myTask.onFinishSignal.removeListener(onTaskFinish);
        if (myTask.isRunning()) {
            myTask.cancel();
        }
    }
}
