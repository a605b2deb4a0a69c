/*
 * When the UI preload task finishes, calls the controller's onUiPreloadFinished, skipping the call
 * while the controller is disposing.
 */
package app;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * The UI atlas is loaded: the wait screen gets its look.
 */
class UiPreloadFinishListener implements Task2.TaskFinishListener {
    UiPreloadFinishListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onFinish(TaskEvent event) {
        if (owner.disposing) return;
        owner.onUiPreloadFinished();
    }
}
