/*
 * Applies a finished load to its request on the request's thread controller. It clears loadTask
 * and stores the buffer, then ends the request with errorFinish or done.
 */
package app.bitmap;

import app.runtime.LoaderError;

class FinishBufferRunnable implements Runnable {
    final LoadEventListener listener;
    final PixelBuffer buffer;
    final LoaderError error;

    FinishBufferRunnable(LoadEventListener listener, PixelBuffer buffer, LoaderError error) {
        this.listener = listener;
        this.buffer = buffer;
        this.error = error;
    }

    @Override
    public void run() {
        listener.task.loadTask = null;
        listener.task.pixelBuffer = buffer;
        // The error is checked before cancellation, so a failed load still ends a cancelled
        // request with errorFinish.
        if (error != null) {
            listener.task.errorFinish(error);
            return;
        }
        if (buffer == null) {
            throw new IllegalStateException("bitmap missing, myPath=" + listener.task.path);
        }

        // A cancelled request keeps the buffer in its field but is not finished with done.
        if (listener.task.myIsCancelled) return;
        listener.task.done();
    }
}
