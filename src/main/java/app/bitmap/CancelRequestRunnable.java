/*
 * Cancels the load task a request started; loadTask is null when none was started or its result
 * already arrived.
 */
package app.bitmap;

class CancelRequestRunnable implements Runnable {
    final BitmapRequestTask request;

    CancelRequestRunnable(BitmapRequestTask request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request.loadTask == null) return;
        request.loadTask.cancel();
    }
}
