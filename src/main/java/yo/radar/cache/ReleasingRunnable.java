/*
 * Wraps a serial task so the SerialExecutor starts its next task when this one ends, even if it
 * throws; otherwise the serial queue would stall.
 */
package yo.radar.cache;

class ReleasingRunnable implements Runnable {

    final SerialExecutor executor;
    final Runnable task;

    ReleasingRunnable(SerialExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            executor.scheduleNext();
        }
    }

}
