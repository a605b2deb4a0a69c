/*
 * A process-wide single-thread executor. init creates the one instance and geti returns it, or
 * null before init. Tasks queue without bound and run one at a time in submission order.
 */
package yo.lib.model.location.database;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IOExecutor {

    private Executor myExecutor;

    private static IOExecutor sInstance;

    private IOExecutor() {
        // Core and maximum sizes are both one, so the 30-second keep-alive, which applies only to
        // threads above the core size, does not end the worker.
        myExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
   }

    public static IOExecutor geti() {
        return sInstance;
    }

    public static void init() {
        if (sInstance == null) {
            sInstance = new IOExecutor();
        }
    }

    public void execute(Runnable runnable) {
        myExecutor.execute(runnable);
    }

    public Executor getExecutor() {
        return myExecutor;
    }
}
