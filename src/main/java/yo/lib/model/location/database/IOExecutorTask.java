/*
 * Base for tasks that run on the shared IOExecutor. IOExecutor.init must have run first, because
 * the constructor reads geti() and its executor.
 */
package yo.lib.model.location.database;

import app.task.composite.ThreadedTask;

abstract public class IOExecutorTask<T> extends ThreadedTask<T> {

    public IOExecutorTask() {
        setExecutor(IOExecutor.geti().getExecutor());
    }

    /**
     * Wraps r in an anonymous task, starts it and returns it to the caller.
     */
    public static <T> IOExecutorTask<T> execute(final Runnable r) {
        IOExecutorTask<T> task = new IOExecutorTask<T>() {
            @Override
            protected void doRun() {
               r.run();
            }
        };
        task.start();
        return task;
    }
}
