/*
 * Cancels a queued deferred function on its controller's thread; only when a call is pending does
 * it mark the function idle and remove its wrapper from the deferrer.
 */
package app.thread;

class CancelRunnable implements Runnable {
    final DeferredFunction deferred;

    CancelRunnable(DeferredFunction deferred) {
        this.deferred = deferred;
    }

    @Override
    public void run() {
        DeferredFunction deferred = this.deferred;
        if(!deferred.scheduled) {
            deferred.scheduled = true;
            deferred.deferrer.cancel(deferred.wrapper);
        }
    }
}
