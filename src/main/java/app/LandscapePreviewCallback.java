/*
 * Receives completion of a landscape-preview task, sets the stage's landscapePreview flag, then
 * posts FinishPendingTask to finish and clear the pending task on the main thread.
 */
package app;

import app.runtime.App;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class LandscapePreviewCallback implements Task2.TaskFinishListener {
    final MainAppController owner;
    final boolean landscape;

    LandscapePreviewCallback(MainAppController owner, boolean landscape) {
        this.owner = owner;
        this.landscape = landscape;
    }

    @Override
    public void onFinish(TaskEvent event) {
        boolean success = event.getTask().isSuccess();
        // True only when a landscape preview was requested and the task succeeded; landscape=true
        // with a failed task gives false.
        owner.stageController.getStage().landscapePreview = landscape && success;
        App.getInstance().mainThreadController.post(new FinishPendingTask(this));
    }
}
