/*
 * Resolver for CheckNewLandscapesWorker's future. It posts StartWorkRunnable to the host executor
 * with the completer. The returned worker serves only as the future's debug tag.
 */
package yo.host.worker;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import yo.host.AppHost;

class StartWorkFactory implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {
    final CheckNewLandscapesWorker worker;

    StartWorkFactory(CheckNewLandscapesWorker worker) {
        this.worker = worker;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        AppHost.getExecutor().post(new StartWorkRunnable(this, completer));
        return this.worker;
    }
}
