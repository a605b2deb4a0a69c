/*
 * Downloads a URL on a new background thread and exposes the bytes through getData, while
 * LoaderTask sends the progress and result events. load must run on the app's main thread and
 * reports the start to DownloadsMonitor before the thread begins. All instances share one OkHttp
 * client built once in the static initializer. LoaderTask reaches each instance's private state
 * through the static accessors here.
 */
package app.httploader;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventDispatcher;
import app.thread.ThreadController;
import app.thread.ThreadRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import rs.lib.util.GeneralUtils;

public final class NetworkLoader extends EventDispatcher {
    /**
     * Static-style entry point to the shared client and the throttle flag.
     */
    public static final Companion COMPANION = new Companion();

    /**
     * Captured from the thread that creates the loader; every event from this loader is dispatched
     * with it, including events sent from the worker thread.
     */
    private final ThreadController threadController = ThreadRegistry.current();
    private String requestUrl;
    private Exception error;
    private String url;
    private boolean useCache;
    private byte[] data;
    private int bytesLoaded;
    private int contentLength;

    /**
     * Created once per loader, so each load call starts a new thread on the same task object.
     */
    private final LoaderTask loaderTask = new LoaderTask(this);

    private static OkHttpClient client;
    private static boolean throttled = false;

    static {
        // Every timeout is 10 seconds, so a slow connect, read or write surfaces in LoaderTask as
        // SocketTimeoutException.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(RequestLogger.INSTANCE);
        loggingInterceptor.setLevel(AppLog.debugEnabled ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.NONE);

        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.addInterceptor(loggingInterceptor);
        builder.writeTimeout(10, TimeUnit.SECONDS);

        client = builder.build();
    }

    public static final void copyStream(NetworkLoader loader, InputStream input, OutputStream output) throws IOException {
        loader.pump(input, output);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    static public boolean isThrottled() {
        return throttled;
    }

    public final byte[] getData() {
        return data;
    }

    public static final String getRequestUrl(NetworkLoader loader) {
        return loader.requestUrl;
    }

    public static final ThreadController getThreadController(NetworkLoader loader) {
        return loader.threadController;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public static final void setData(NetworkLoader loader, byte[] data) {
        loader.data = data;
    }

    public static final void setContentLength(NetworkLoader loader, int contentLength) {
        loader.contentLength = contentLength;
    }

    /**
     * Copies input to output 4096 bytes at a time until read returns -1, adding each chunk to
     * bytesLoaded and dispatching onLoaderProgress. For example, a 10000-byte body whose reads
     * fill the buffer gives events with 4096, 8192 and 10000 loaded.
     */
    private final void pump(InputStream input, OutputStream output) throws IOException {
        int length;
        byte[] buffer = new byte[4096];
        while ((length = input.read(buffer)) != -1) {
            this.bytesLoaded += length;
            output.write(buffer, 0, length);
            this.dispatchEvent(new LoaderEvent("onLoaderProgress", this.bytesLoaded, this.contentLength), this.threadController);
        }
    }

    public final void load(String url) {
        ThreadController threadController = App.getInstance().mainThreadController;
        // Loads may only start from the main thread; any other caller gets
        // IllegalThreadStateException.
        if (threadController.getThread() != Thread.currentThread()) throw new IllegalThreadStateException("Main thread expected");

        this.requestUrl = url;
        DownloadsMonitor monitor = DownloadsMonitor.getSharedInstance();
        if (monitor == null) throw new NullPointerException();
        // setError and setUrl must have been called with non-null values first; otherwise this
        // throws NullPointerException before any thread starts.
        Exception exception = this.error;
        if (exception == null) throw new NullPointerException();
        String string = this.url;
        if (string == null) throw new NullPointerException();
        monitor.notifyStart(url, exception, string, this.useCache);
        // Both counters go up before the thread starts, and LoaderTask decrements
        // runningThreadCount as the last statement of run.
        ++AppLog.totalThreadCount;
        ++AppLog.runningThreadCount;
        try {
            Thread thread = new Thread((Runnable)this.loaderTask);
            thread.start();
        }
        catch (OutOfMemoryError e) {
            // When thread creation fails for lack of memory, the error is rethrown as a
            // RuntimeException whose message holds both thread counters, memory info and the
            // original stack trace.
            StringBuilder sb = new StringBuilder("Looks like too many download threads, running=");
            sb.append(AppLog.runningThreadCount);
            sb.append(", total=");
            sb.append(AppLog.totalThreadCount);
            sb.append("\n");
            sb.append(AppLog.memoryInfo());
            sb.append("\ncaused by ");
            sb.append(GeneralUtils.stackTraceToString(e));
            throw new RuntimeException(sb.toString());
        }
    }

    public final void setError(Exception error) {
        this.error = error;
    }

    public final void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public static final OkHttpClient getSharedClient() {
        return client;
    }

    public final void release() {
    }

    public static final class Companion {
        public final OkHttpClient getClient() {
            return NetworkLoader.getClient();
        }

        public final boolean isThrottled() {
            return NetworkLoader.isThrottled();
        }

        private Companion() {
        }
    }
}
