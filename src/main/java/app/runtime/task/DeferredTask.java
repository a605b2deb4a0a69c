/*
 * doStart sends the build to the build thread. There the factory makes the task, starts it unless
 * it has already started, and follows it. The wrapped task's end is then carried back to this
 * task's own thread. Until the build runs, myTask is null, so getTask returns null and a cancel
 * has nothing to stop.
 */
package app.runtime.task;

import app.task.composite.Task2;
import app.thread.ThreadController;

/**
 * A task built by its factory only when it starts, on the given thread, and followed from there.
 */
public class DeferredTask extends TaskWrapper {
    private final ThreadController myBuildThreadController;
    private final TaskFactory myFactory;

    public DeferredTask(ThreadController threadController, TaskFactory factory) {
        super(null);
        myBuildThreadController = threadController;
        myFactory = factory;
    }

    @Override
    protected void doStart() {
        myBuildThreadController.execute(new BuildRunnable(this));
    }

    final void buildAndStart() {
        myTask = myFactory.build();
        if (!myTask.isStarted()) {
            myTask.start();
        }
        follow();
    }

    @Override
    protected void onWrappedFinish() {
        myThreadController.execute(new Runnable() {
            @Override
            public void run() {
                reflectFinish();
            }
        });
    }

    @Override
    protected void doCancel() {
        myBuildThreadController.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the build thread, in order with the build, so myTask is read on the
                // thread that writes it; null means no build has happened.
                if (myTask != null) {
                    DeferredTask.super.doCancel();
                }
            }
        });
    }

    private static class BuildRunnable implements Runnable {
        final DeferredTask owner;

        BuildRunnable(DeferredTask owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // A wrapper that is no longer running skips the build, so the factory is never called.
            if (owner.isRunning()) {
                owner.buildAndStart();
            }
        }
    }
}
