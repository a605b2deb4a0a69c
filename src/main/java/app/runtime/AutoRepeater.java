/*
 * Runs a callback after a growing retry delay. Each scheduleNextRetry arms a Timer, whose tick
 * reaches RepeatTickListener, which calls runCallback. retryCount picks the next delay from a
 * table in seconds; it stays above zero from the first scheduled retry until reset.
 */
package app.runtime;

import app.runtime.event.EventListener;

import rs.lib.util.Timer;

public class AutoRepeater {
    private static int[] retryDelays = new int[] {1, 5, 10, 60, 5 * 60, 15 * 60, 30 * 60};
    public String name;
    private EventListener listener = new RepeatTickListener(this);

    private Runnable callback;
    private Timer timer;
    private int retryCount = 0;
    private int[] delays;
    private boolean enabled = false;

    public AutoRepeater(Runnable callback) {
        this.callback = callback;
        timer = new Timer(1000L, 1);
        timer.dispatcher.add(listener);
        this.delays = retryDelays;
    }

    void runCallback() {
        callback.run();
    }

    public void stop() {
        timer.stop();
        timer.dispatcher.removeListener(listener);
        callback = null;
    }

    public boolean isScheduled() {
        return retryCount != 0;
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    public void reset() {
        retryCount = 0;
        timer.cancel();
    }

    /**
     * Takes the delay for the current count, then increments the count. The first call waits 1000
     * ms, the second 5000 ms, and from the seventh on each call waits 1800000 ms.
     */
    public void scheduleNextRetry() {
        long intervalMs = computeDelayMs(retryCount);
        retryCount += 1;
        timer.cancel();
        timer.setDelay(intervalMs);
        AppLog.debug("AutoRepeater.scheduleNextRetry(), myTimer.start(), ms=" + intervalMs + ", name=" + name);
        timer.start();
    }

    private long computeDelayMs(int n) {
        long maxDelay = delays[delays.length - 1] * 1000;
        return n < delays.length ? delays[retryCount] * 1000 : maxDelay;
    }

    /**
     * Undoes the count increment of a pending retry, so the next schedule repeats the same delay.
     */
    public void cancelLast() {
        if (!timer.isRunning()) {
            return;
        }
        retryCount = retryCount - 1;
        timer.cancel();
    }

    /**
     * Enabling restarts the timer with the delay for the already incremented count, so after one
     * scheduled retry it waits 5000 ms, not 1000.
     */
    public void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        if(retryCount == 0) return;
        if (!value) {
            timer.stop();
        } else {
            long intervalMs = computeDelayMs(retryCount);
            AppLog.debug("AutoRepeater.start(), intervalMs=" + intervalMs + ", name=" + name);
            timer.cancel();
            timer.setDelay(intervalMs);
            timer.start();
        }
    }
}
