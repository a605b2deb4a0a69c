/*
 * Runs a pending deferred function now: it cancels the queued wrapper, then calls the wrapper,
 * which marks the function idle; when no call is pending it does nothing.
 */
package app.thread;

class RunNowRunnable implements Runnable {
    final DeferredFunction deferred;

    RunNowRunnable(DeferredFunction deferred) {
        this.deferred = deferred;
    }

    @Override
    public void run() {
        DeferredFunction deferred = this.deferred;
        if(!deferred.scheduled) {
            deferred.cancel();
            deferred.wrapper.run();
        }
    }
}
