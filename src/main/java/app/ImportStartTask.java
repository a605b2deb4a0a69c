/*
 * Holds back a prepared landscape import until this runnable runs; a disposing controller means
 * the task is never started.
 */
package app;

import yo.lib.yogl.stage.landscape.LandscapeImportTask;

/**
 * On the GL thread: starts the landscape import.
 */
class ImportStartTask implements Runnable {
    ImportStartTask(MainAppController owner, LandscapeImportTask task, boolean useTransition) {
        this.owner = owner;
        this.task = task;
        this.useTransition = useTransition;
    }

    final MainAppController owner;
    final LandscapeImportTask task;
    final boolean useTransition;

    @Override
    public void run() {
        // Returning here leaves the task unstarted rather than cancelled.
        if (owner.disposing) return;
        task.start();
    }
}
