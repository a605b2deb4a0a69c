/*
 * Deletes every listed file from the group's primary directory and logs each outcome. It sets its
 * result to true only if all the deletes succeeded. It reaches the file list and the directory
 * through the ValidateFinishListener that added it to the group after the check task reported
 * success.
 */
package app.download;

import app.runtime.AppLog;
import app.task.composite.ResultTask;

import java.io.File;

class DeleteFilesTask extends ResultTask<Boolean> {
    final ValidateFinishListener owner;

    DeleteFilesTask(ValidateFinishListener owner) {
        this.owner = owner;
    }

    @Override
    protected void doRun() {
        String[] fileNames = owner.owner.fileNames;

        // A failed delete does not stop the loop, so the remaining files are still tried.
        boolean allOk = true;
        for (String filename : fileNames) {
            File file = new File(owner.owner.dir.getAbsolutePath(), filename);
            boolean ok = file.delete();
            AppLog.debug("File deleted: " + file.getAbsolutePath() + ", deleteOk=" + ok);
            if(!allOk || !ok) allOk = false;
        }

        setResult(allOk);
    }
}
