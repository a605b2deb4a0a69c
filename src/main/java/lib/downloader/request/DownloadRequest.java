/*
 * Downloads one URL into a file on a new thread with OkHttp, copying the body in 8192-byte chunks.
 * The Builder collects the URL, target directory and name, headers and client. Calling start
 * captures the caller's thread controller before it spawns the thread, so every progress and
 * outcome runnable is posted back to that controller. The cancelled flag and the progress listener
 * are volatile because the caller's thread writes them while the download thread reads them.
 * Cancellation is checked in the copy loop and again by each posted runnable, so no listener is
 * called once cancel has run.
 */
package lib.downloader.request;

import app.thread.ThreadController;
import app.thread.ThreadRegistry;
import lib.downloader.error.DownloadError;
import lib.downloader.listener.OnDownloadListener;
import lib.downloader.listener.OnProgressListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One file download. It runs on a thread of its own and tells progress and the outcome on the
 * thread controller of the thread that called start; nothing is told after cancel.
 */
public class DownloadRequest {
    private final String myUrl;
    private final File myFile;
    private final Map<String, String> myHeaders;
    private final OkHttpClient myClient;
    private final Priority myPriority;
    private final Object myTag;
    /**
     * Written by the caller's thread and read by the download thread between chunks and by every
     * posted runnable.
     */
    private volatile boolean myIsCancelled = false;
    private volatile OnProgressListener myProgressListener;
    /**
     * Set by start. It is null when the starting thread has no controller, and then tell runs the
     * callbacks on the download thread itself.
     */
    private ThreadController myThreadController;

    private DownloadRequest(Builder b) {
        myUrl = b.myUrl;
        // Joins the builder's directory and file name; missing parent directories are made only
        // when the body starts streaming.
        myFile = new File(b.myDirPath, b.myFileName);
        myHeaders = b.myHeaders;
        // Without a client from the builder, each request makes its own OkHttpClient.
        myClient = b.myClient != null ? b.myClient : new OkHttpClient();
        myPriority = b.myPriority;
        myTag = b.myTag;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        myProgressListener = listener;
    }

    /**
     * Unlike cancel, this leaves the progress listener in place.
     */
    public void setCancelled(boolean value) {
        myIsCancelled = value;
    }

    boolean isCancelled() {
        return myIsCancelled;
    }

    public void cancel() {
        myIsCancelled = true;
        // Dropping the listener also silences progress runnables already queued on the controller,
        // on top of the cancelled check in onProgress.
        myProgressListener = null;
    }

    public void start(OnDownloadListener listener) {
        // Read on the caller's thread before the download thread exists; Thread.start makes this
        // write visible to that thread.
        myThreadController = ThreadRegistry.current();
        Thread thread = new Thread(new DownloadRunnable(this, listener), "Download " + myUrl);
        thread.start();
    }

    /**
     * Runs on the download thread.
     */
    final void run(OnDownloadListener listener) {
        Request.Builder rb = new Request.Builder().url(myUrl);
        // Headers are sent in the order they were first set; a name set twice keeps only its last
        // value.
        for (Map.Entry<String, String> e : myHeaders.entrySet()) {
            rb.header(e.getKey(), e.getValue());
        }
        Response response;
        try {
            // A failed call, such as no connection or a timeout, is reported as CONNECTION_ERROR
            // with no response.
            response = myClient.newCall(rb.build()).execute();
        } catch (IOException e) {
            tell(new OutcomeRunnable(this, listener, new DownloadError(DownloadError.CONNECTION_ERROR, null, e)));
            return;
        }
        // A non-2xx status becomes SERVER_ERROR carrying the still-open response so the listener
        // can read it; OutcomeRunnable closes it if the request was cancelled meanwhile.
        if (!response.isSuccessful()) {
            tell(new OutcomeRunnable(this, listener, new DownloadError(DownloadError.SERVER_ERROR, response, null)));
            return;
        }
        // contentLength is -1 when the server sends no length, and that -1 is passed on as the
        // total.
        long total = response.body().contentLength();
        long current = 0;
        InputStream in = response.body().byteStream();
        OutputStream out = null;
        try {
            File dir = myFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Creates or truncates the file. If the directory or the file cannot be made, out
            // stays null, and the catch below uses that to choose FILE_ERROR.
            out = new FileOutputStream(myFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked after each read and before the write, so cancel stops with at most one
                // more chunk read but not written. It leaves a partial file and reports no
                // outcome; the finally block still closes everything.
                if (myIsCancelled) {
                    return;
                }
                out.write(buffer, 0, n);
                current += n;
                // Posts progress once per chunk: a 20000-byte body read in full chunks posts 8192,
                // 16384 and 20000, each with the same total.
                tell(new ProgressRunnable(this, current, total));
            }
        } catch (IOException e) {
            // An IOException before the file is open is a file error; once the file is open, any
            // read or write failure is reported as CONNECTION_ERROR.
            String code = out == null ? DownloadError.FILE_ERROR : DownloadError.CONNECTION_ERROR;
            tell(new OutcomeRunnable(this, listener, new DownloadError(code, null, e)));
            return;
        } finally {
            close(in);
            close(out);
            // Runs on every path that reaches the body, including the cancel return; the
            // server-error path hands the response to the error instead.
            response.close();
        }
        // Reached only when the loop ends at end of stream and the streams are closed, so the
        // listener sees a complete file.
        tell(new OutcomeRunnable(this, listener, null));
    }

    /**
     * Runs on the controller's thread. The listener is copied to a local so a concurrent cancel
     * cannot null it between the check and the call.
     */
    final void onProgress(long current, long total) {
        OnProgressListener l = myProgressListener;
        if (l != null && !myIsCancelled) {
            l.onProgress(current, total);
        }
    }

    /**
     * Posts to the starting thread's controller when there is one, otherwise runs inline on the
     * calling download thread.
     */
    private void tell(Runnable r) {
        if (myThreadController != null) {
            myThreadController.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Close failures are swallowed so one failing stream neither stops the others from closing nor
     * replaces the outcome.
     */
    private static void close(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing left to do with a stream that fails to close
        }
    }

    public static class Builder {
        final String myUrl;
        final String myDirPath;
        final String myFileName;
        /**
         * The built request keeps this same map, so a header set after build still affects a
         * request that has not yet started.
         */
        final Map<String, String> myHeaders = new LinkedHashMap<String, String>();
        OkHttpClient myClient;
        Priority myPriority = Priority.MEDIUM;
        Object myTag;

        public Builder(String url, String dirPath, String fileName) {
            myUrl = url;
            myDirPath = dirPath;
            myFileName = fileName;
        }

        public Builder setTag(Object tag) {
            myTag = tag;
            return this;
        }

        public Builder setHttpClient(OkHttpClient client) {
            myClient = client;
            return this;
        }

        /**
         * Gives the client the longer read timeout a file download needs.
         */
        public Builder configure() {
            // Builds on whatever client is already set, so call this after setHttpClient; a later
            // setHttpClient drops the 30-second read timeout.
            OkHttpClient base = myClient != null ? myClient : new OkHttpClient();
            myClient = base.newBuilder().readTimeout(30, TimeUnit.SECONDS).build();
            return this;
        }

        public Builder setPriority(Priority priority) {
            myPriority = priority;
            return this;
        }

        public Builder setHeader(String name, String value) {
            myHeaders.put(name, value);
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
