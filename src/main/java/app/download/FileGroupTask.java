/*
 * A composite task over a set of file names held in a primary and a secondary directory. On init
 * it adds a FileCheckTask. That task's finish listener stores the result in valid and, on success,
 * adds a DeleteFilesTask. The delete task's own finish listener fails the group if any delete
 * failed. The child tasks and listeners read the directories and names straight from these
 * package-private fields.
 */
package app.download;

import app.task.composite.CompositeTask;
import app.task.composite.Task2;

import java.io.File;

public class FileGroupTask extends CompositeTask {

    private Task2.TaskFinishListener validateListener = new ValidateFinishListener(this);
    Task2.TaskFinishListener failListener = new ValidateErrorListener(this);

    final File dir;
    final File secondaryDir;
    final String[] fileNames;
    /**
     * False until the check task finishes; ValidateFinishListener then sets it from the check
     * task's result.
     */
    public boolean valid;

    public FileGroupTask(File dir, File secondaryDir, String[] fileNames) {
        this.dir = dir;
        this.secondaryDir = secondaryDir;
        this.fileNames = fileNames;
    }

    @Override
    protected void doInit() {
        super.doInit();
        Task2 checkTask = new FileCheckTask(this);
        checkTask.onFinishCallback = validateListener;
        add(checkTask);
    }

    public File getSecondaryDir() {
        return secondaryDir;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public File getDir() {
        return dir;
    }
}
