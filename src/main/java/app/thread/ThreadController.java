/*
 * Common contract for one thread's work: posting, delayed posting and removal, inline execution on
 * the thread, a Deferrer for batched calls and a Signal queue.
 */
package app.thread;

import app.runtime.event.Signal;

public interface ThreadController {
    void removeCallbacks(Runnable r);
    void postDelayed(Runnable r, long timeMs);
    boolean isOnThread();
    boolean isAnyThread();
    void execute(Runnable r);
    void post(Runnable r);
    Signal getQueue();
    Deferrer getDeferrer();
    Thread getThread();
    boolean isDisposed();
}
