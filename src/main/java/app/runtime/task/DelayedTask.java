/*
 * doStart only schedules myStartRunnable on this task's thread; after the delay it starts and
 * follows the wrapped task there, unless the wrapper has stopped meanwhile.
 */
package app.runtime.task;

import app.task.composite.Task2;

/**
 * Starts the wrapped task the given milliseconds after it is started itself.
 */
public class DelayedTask extends TaskWrapper {
    private final long myDelayMs;

    private final Runnable myStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning()) {
                return;
            }
            if (!myTask.isStarted()) {
                myTask.start();
            }
            follow();
        }
    };

    public DelayedTask(long delayMs, Task2 task) {
        super(task);
        myDelayMs = delayMs;
    }

    @Override
    protected void doStart() {
        myThreadController.postDelayed(myStartRunnable, myDelayMs);
    }

    @Override
    protected void doCancel() {
        // The pending start is removed first, so an unstarted wrapped task is not started after
        // the cancel.
        myThreadController.removeCallbacks(myStartRunnable);
        super.doCancel();
    }
}
