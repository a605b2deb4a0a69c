package app;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * Everything the start needs is loaded.
 */
class PreloadFinishListener implements Task2.TaskFinishListener {
    PreloadFinishListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onFinish(TaskEvent event) {
        owner.afterPreload();
    }
}
