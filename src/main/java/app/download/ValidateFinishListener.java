/*
 * Finish callback for a FileGroupTask's FileCheckTask. It records the check result in the group's
 * valid flag and fails the group with a generic error when the check failed. Otherwise it appends
 * a DeleteFilesTask to the same group.
 */
package app.download;

import app.locale.RsLocale;
import app.runtime.LoaderError;
import app.task.composite.ResultTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class ValidateFinishListener implements Task2.TaskFinishListener {
    final FileGroupTask owner;

    ValidateFinishListener(FileGroupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish(TaskEvent event) {
        ResultTask<Boolean> task = (ResultTask<Boolean>) event.getTask();
        owner.valid = task.getResult();

        if (!owner.valid) {
            owner.errorFinish(new LoaderError("error", RsLocale.translate("Error")));
            return;
        }

        // The delete task gets the group's failListener, so a failed delete also fails the group.
        // It reads the group's directory and names through this listener's owner.
        Task2 deleteTask = new DeleteFilesTask(this);
        deleteTask.onFinishCallback = owner.failListener;
        owner.add(deleteTask);
    }
}
