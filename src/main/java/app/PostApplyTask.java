/*
 * Moves work to the main thread: it wraps itself in an ApplyPendingTask, which applies the stored
 * request there.
 */
package app;

import app.runtime.App;

class PostApplyTask implements Runnable {
    PostApplyTask(ApplyRequest request) {
        this.request = request;
    }

    final ApplyRequest request;

    @Override
    public void run() {
        App.getInstance().mainThreadController.post(new ApplyPendingTask(this));
    }
}
