/*
 * Every touch of the wrapped task happens on that task's own thread controller: FollowRunnable
 * starts and follows it, and CancelRunnable cancels it. Its end is posted back through
 * ReflectRunnable, so the wrapper's state changes only on the wrapper's thread.
 */
package app.runtime.task;

import app.task.composite.Task2;

/**
 * Lets a task of another thread take part in this thread's tasks: the wrapper ends on its own
 * thread when the wrapped task ends on its thread.
 */
public class ThreadSwitchTask extends TaskWrapper {

    public ThreadSwitchTask(Task2 task, String name) {
        super(task);
        setName(name);
    }

    @Override
    protected void doStart() {
        myTask.getThreadController().execute(new FollowRunnable(this));
    }

    @Override
    protected void onWrappedFinish() {
        myThreadController.post(new ReflectRunnable(this));
    }

    final void followOnTaskThread() {
        if (!myTask.isStarted()) {
            myTask.start();
        }
        follow();
    }

    @Override
    protected void doCancel() {
        // Unlike TaskWrapper.doCancel, this leaves the finish listener on; a posted end then
        // reaches reflectFinish, which ignores it if this task is no longer running.
        myTask.getThreadController().execute(new CancelRunnable(myTask));
    }

    /**
     * Static classes that hold their owner or task explicitly; each one runs on a different thread
     * from the code that creates it.
     */
    private static class FollowRunnable implements Runnable {
        final ThreadSwitchTask owner;

        FollowRunnable(ThreadSwitchTask owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.followOnTaskThread();
        }
    }

    private static class ReflectRunnable implements Runnable {
        final ThreadSwitchTask owner;

        ReflectRunnable(ThreadSwitchTask owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.reflectFinish();
        }
    }

    private static class CancelRunnable implements Runnable {
        final Task2 task;

        CancelRunnable(Task2 task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Checked on the task's thread, because the task may have ended between the cancel
            // request and this run.
            if (task.isRunning()) {
                task.cancel();
            }
        }
    }
}
