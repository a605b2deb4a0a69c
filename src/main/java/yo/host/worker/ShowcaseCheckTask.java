/*
 * Runs the landscape scan of the owning CheckNewLandscapesWorker on the IO executor, reached
 * through StartWorkRunnable and its factory.
 */
package yo.host.worker;

import yo.lib.model.location.database.IOExecutorTask;

class ShowcaseCheckTask extends IOExecutorTask {
    final StartWorkRunnable outer;

    ShowcaseCheckTask(StartWorkRunnable startWorkRunnable) {
        this.outer = startWorkRunnable;
    }

    @Override
    protected void doRun() {
        this.outer.factory.worker.checkNewLandscapes();
    }
}
