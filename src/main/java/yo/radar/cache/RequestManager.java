/*
 * Runs tile requests on a fixed pool of six threads and reports each finished one to a single
 * Listener. start hooks a one-shot CompletionListener so completions return through
 * onRequestFinished, while fetch requests share the pool through a SerialExecutor. After shutdown
 * sets cancelled, late completions are dropped.
 */
package yo.radar.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import core.net.NetworkRequests;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

public class RequestManager {

    public static final String TAG = AppConstants.TAG + "::RequestManager";

    public interface Listener {

        void onRequestComplete(TileRequest request);
    }

    private final ThreadPoolExecutor executor;
    private final SerialExecutor serialExecutor;

    private final ArrayBlockingQueue<String> pendingKeys;
    private final Map<String, List<AbstractRequest>> pending;

    /**
     * Volatile because it is read from whichever thread dispatches a request's completion.
     */
    private volatile boolean cancelled;

    private boolean paused;
    private boolean started = false;
    private int priority = 2;

    private Listener listener;
    private int count = 0;

    public RequestManager() {
        ArrayBlockingQueue<Runnable> executorQueue = new ArrayBlockingQueue<>(8000, true);
        pendingKeys = new ArrayBlockingQueue<>(100, true);
        pending = new HashMap<>();
        // Core and maximum are both six, so the keep-alive never retires a thread; the fair queue
        // holds up to 8000 waiting tasks, after which execute rejects more.
        executor = new ThreadPoolExecutor(6, 6, 30, TimeUnit.SECONDS, executorQueue);
        serialExecutor = new SerialExecutor(executor);
    }

    public void start(final TileRequest request) {

        // Registered before execute so a request that completes at once still reaches
        // onRequestFinished.
        request.listeners.addOnce(new CompletionListener(RequestManager.this, request));

        request.setExecutor(executor);
        request.execute();
    }

    public void shutdown() {
        // Set before cancelAll so completions arriving during the shutdown are ignored.
        cancelled = true;
        cancelAll();
        listener = null;
    }

    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    public synchronized void cancelAll() {
        DebugLog.verbose(TAG, "cancelAll: ");

        NetworkRequests.cancelAll();

        // Same lock as SerialExecutor's own methods, so active and its queue cannot change while
        // they are cleared.
        synchronized (serialExecutor) {
            // a serial task dropped before it started never releases the serial executor, so it
            // is released here, and the serial tasks still waiting are dropped with it
            if (executor.getQueue().remove(serialExecutor.active)) {
                serialExecutor.active = null;
            }
            serialExecutor.queue.clear();
            // drop queued tasks of the thread pool
            executor.getQueue().clear();
        }
        // remove all pending
        pendingKeys.clear();
        pending.clear();
    }

    public void onRequestFinished(boolean success, TileRequest request) {
        log("onRequestFinished: success=%b, request=%s", success, request);

        if (cancelled) {
            return;
        }

        request.setFinished(true);

        // Read once into a local so a concurrent setListener(null) cannot clear it between the
        // null check and the call.
        Listener current = listener;
        if (current != null) {
            current.onRequestComplete(request);
        }
    }

    // Logging is disabled.
    private void log(String format, Object... args) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
