/*
 * Waits for a BitmapLoadTask to finish on behalf of one BitmapRequestTask. It passes the load's
 * buffer or error to the request's thread controller as a FinishBufferRunnable.
 */
package app.bitmap;

import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

class LoadEventListener implements EventListener {
    final BitmapRequestTask task;

    LoadEventListener(BitmapRequestTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent e = (TaskEvent)event;
        BitmapLoadTask loadTask = (BitmapLoadTask)e.getTask();
        // Removing itself first means one finish is handled only once.
        loadTask.onFinishSignal.removeListener(this);
        if (loadTask.isCancelled()) return;

        PixelBuffer buffer = loadTask.getPixelBuffer();
        LoaderError error = loadTask.getError();
        // A disposed controller cannot receive the result, so the result is dropped.
        if (task.myThreadController.isDisposed()) return;
        if (error != null || buffer != null) {
            task.myThreadController.execute(new FinishBufferRunnable(this, buffer, error));
            return;
        }

        throw new IllegalStateException("PixelBuffer is null with no error, myPath=" + task.path);
    }
}
