/*
 * Hands the completer to CheckNewLandscapesWorker and starts the IO task that performs the scan.
 */
package yo.host.worker;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

class StartWorkRunnable implements Runnable {
    final StartWorkFactory factory;
    final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;

    StartWorkRunnable(StartWorkFactory factory, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        this.factory = factory;
        this.completer = completer;
    }

    @Override
    public void run() {
        // Set before the task starts, because checkNewLandscapes reads it to finish the work.
        this.factory.worker.completer = this.completer;
        this.factory.worker.task = new ShowcaseCheckTask(this);
        this.factory.worker.task.start();
    }
}
