/*
 * Passes the group's primary directory, secondary directory and file names to FileUtils.copyFiles.
 * It stores the boolean outcome as its result, which ValidateFinishListener reads to decide
 * whether the group continues.
 */
package app.download;

import app.task.composite.ResultTask;

import rs.lib.util.FileUtils;

class FileCheckTask extends ResultTask<Boolean> {
    final FileGroupTask owner;

    FileCheckTask(FileGroupTask owner) {
        this.owner = owner;
    }

    @Override
    protected void doRun() {
        boolean ok = FileUtils.copyFiles(owner.dir, owner.secondaryDir, owner.fileNames);
        setResult(ok);
    }
}
