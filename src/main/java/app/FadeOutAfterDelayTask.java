/*
 * Fades nothing itself: when run, it schedules a FadeOutTask on the controller's GL thread one
 * second later.
 */
package app;

/**
 * On the GL thread: the wait screen shown over a stage change fades out after a short delay.
 */
class FadeOutAfterDelayTask implements Runnable {
    /**
     * Milliseconds, so 1000 is a one-second wait.
     */
    static final long DELAY_MS = 1000L;

    FadeOutAfterDelayTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.glThread.postDelayed(new FadeOutTask(owner), DELAY_MS);
    }
}
