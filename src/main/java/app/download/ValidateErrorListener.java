/*
 * Finish callback for the DeleteFilesTask that ValidateFinishListener adds to a FileGroupTask. A
 * false Boolean result means at least one file was not deleted, and the whole group then finishes
 * with a generic error. A true result leaves the group to finish on its own.
 */
package app.download;

import app.locale.RsLocale;
import app.runtime.LoaderError;
import app.task.composite.ResultTask;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class ValidateErrorListener implements Task2.TaskFinishListener {
    final FileGroupTask owner;

    ValidateErrorListener(FileGroupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish(TaskEvent event) {
        ResultTask<Boolean> task = (ResultTask<Boolean>) event.getTask();
        boolean ok = task.getResult();
        if (!ok) {
            owner.errorFinish(new LoaderError("error", RsLocale.translate("Error")));
        }
    }
}
