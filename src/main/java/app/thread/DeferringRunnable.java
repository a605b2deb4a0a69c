/*
 * Queues a deferred function's wrapper in its deferrer, on the controller's thread. It does
 * nothing after dispose (controller null) or when a call is already pending (scheduled false). It
 * clears scheduled before checking any-thread mode, so in that mode the flag is cleared but
 * nothing is added.
 */
package app.thread;

import app.runtime.AppLog;

class DeferringRunnable implements Runnable {
    final DeferredFunction deferred;

    DeferringRunnable(DeferredFunction deferred) {
        this.deferred = deferred;
    }

    @Override
    public void run() {
        DeferredFunction deferred = this.deferred;
        if(deferred.controller == null) {
            return;
        }
        if(!deferred.scheduled) {
            return;
        }
        deferred.scheduled = false;
        if(deferred.controller.isAnyThread()) {
            return;
        }
        if(deferred.deferrer == null) {
            AppLog.assertFail("myDeferrer is null");
            return;
        }
        deferred.deferrer.add(deferred.wrapper, deferred.name);
    }
}
