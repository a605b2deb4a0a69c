/*
 * Connects WorkManager's future-based start to the showcase update check. When the adapter
 * attaches a completer, the work is posted to the host executor and this method returns at once.
 * The worker's future resolves only when checkForUpdates sets a result on that completer.
 */
package yo.host.worker;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import yo.host.AppHost;

class CheckForUpdatesFactory implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {
    final CheckShowcaseVersionWorker worker;

    CheckForUpdatesFactory(CheckShowcaseVersionWorker worker) {
        this.worker = worker;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        AppHost.getExecutor().post(new CheckForUpdatesRunnable(this, completer));
        // The returned object serves only as the adapter's debug tag for the future.
        return this.worker;
    }
}
