/*
 * Handles the finish signal of the showcase update task. It fails the future on error. On success
 * it runs the due-check for new landscapes and then reports success.
 */
package yo.host.worker;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;

class ShowcaseTaskListener implements EventListener {
    final CheckShowcaseVersionWorker worker;
    final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;

    ShowcaseTaskListener(CheckShowcaseVersionWorker worker, CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        this.worker = worker;
        this.completer = completer;
    }

    @Override
    public void onEvent(Event e) {
        // A null task means the result was already handled, so repeat signals are ignored.
        if (worker.task == null) {
            return;
        }
        boolean isOk;
        Task2 task = worker.task;
        // The field is cleared before completing, so a later checkForUpdates can start a new task.
        worker.task = null;
        if (task.getError() == null) {
            isOk = true;
        } else {
            isOk = false;
        }
        AppLog.infoFormat("CheckShowcaseVersionWorker", "doCheckForUpdates: finished ok=%b", isOk);
        if (!isOk) {
            this.completer.set(ListenableWorker.Result.failure());
            return;
        }
        worker.checkNewLandscapesIfDue();
        this.completer.set(ListenableWorker.Result.success());
    }
}
