/*
 * Cancels a load task after BitmapManager has dropped the last reference to its entry.
 */
package app.bitmap;

class CancelLoadRunnable implements Runnable {
    final BitmapLoadTask task;
    final BitmapManager manager;

    CancelLoadRunnable(BitmapManager manager, BitmapLoadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        task.cancel();
    }
}
