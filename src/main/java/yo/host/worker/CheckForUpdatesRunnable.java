/*
 * Runs on the host executor and hands the completer to the owning worker's checkForUpdates. That
 * call is what later sets the future's success or failure.
 */
package yo.host.worker;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

class CheckForUpdatesRunnable implements Runnable {
    final CheckForUpdatesFactory factory;
    final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;

    CheckForUpdatesRunnable(CheckForUpdatesFactory factory, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        this.factory = factory;
        this.completer = completer;
    }

    @Override
    public void run() {
        this.factory.worker.checkForUpdates(this.completer);
    }
}
