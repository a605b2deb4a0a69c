/*
 * Posted task for a Deferrer: it clears applyScheduled so later adds can post again, then runs
 * every pending call.
 */
package app.thread;

class ApplyRunnable implements Runnable {
    final Deferrer deferrer;

    ApplyRunnable(Deferrer deferrer) {
        this.deferrer = deferrer;
    }

    @Override
    public void run() {
        Deferrer deferrer = this.deferrer;
        deferrer.applyScheduled = false;
        deferrer.applyAll();
    }
}
