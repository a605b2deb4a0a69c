/*
 * Does no work on the thread that reports the finish: it only posts a runnable to the controller's
 * GL thread, and that runnable calls afterPreload there.
 */
package app;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * Everything the start needs is loaded: the rest of the start runs on the GL thread.
 */
class PreloadFinishListener implements Task2.TaskFinishListener {
    PreloadFinishListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onFinish(TaskEvent event) {
        // The stage is built and started on the GL thread.
        owner.glThread.post(new Runnable() {
            @Override
            public void run() {
                owner.afterPreload();
            }
        });
    }
}
