/*
 * Each task is wrapped in a ReleasingRunnable and queued; active holds the one handed to the
 * delegate, and only its completion, through scheduleNext, starts the next.
 */
package yo.radar.cache;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

// Runs tasks one at a time on the delegate executor.
class SerialExecutor implements Executor {

    final Queue<Runnable> queue = new ArrayDeque<>(8000);
    final Executor delegate;
    /**
     * Null when idle; cancelAll also clears it when it removes the waiting task from the pool
     * queue.
     */
    Runnable active;

    SerialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    protected synchronized void scheduleNext() {
        if ((active = queue.poll()) != null) {
            delegate.execute(active);
        }
    }

    @Override
    public synchronized void execute(final Runnable r) {
        queue.add(new ReleasingRunnable(this, r));

        if (active == null) {
            scheduleNext();
        }
    }
}
