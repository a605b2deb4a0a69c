/*
 * Handles the end of a location info download started by LocationInfoLoadFragment. It removes the
 * progress spinner, stores whatever info the task holds, and then takes one of three paths: it
 * drops a cancelled task, shows the retry screen on error, or closes the fragment on success. On
 * error the listener stays subscribed, so a retried task that finishes fires it again.
 */
package yo.tv;

import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.lib.model.location.LocationInfoDownloadTask;

class InfoLoadFinishListener implements EventListener {
    final LocationInfoLoadFragment fragment;

    InfoLoadFinishListener(LocationInfoLoadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent e = (TaskEvent) event;
        // The spinner is removed on every finish, whether the task was cancelled, failed or
        // succeeded.
        fragment.getFragmentManager().beginTransaction().remove(fragment.progressFragment).commit();
        LocationInfoDownloadTask task = fragment.downloadTask;
        fragment.loadedInfo = fragment.downloadTask.getInfo();
        if (task.isCancelled()) {
            task.onFinishSignal.removeListener(this);
            fragment.downloadTask = null;
            return;
        }
        LoaderError error = task.getError();
        if (error != null) {
            e.consume();
            // The event's resolution callback goes to the error screen, whose Retry button
            // resolves it.
            fragment.showError(e.resolutionCallback, error);
            return;
        }

        task.onFinishSignal.removeListener(this);
        fragment.downloadTask = null;
        fragment.closeFragment();
    }
}
