/*
 * Finishes a request after StartLoadRunnable found the buffer already cached.
 */
package app.bitmap;

class DoneRunnable implements Runnable {
    final StartLoadRunnable task;

    DoneRunnable(StartLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.request.done();
    }
}
