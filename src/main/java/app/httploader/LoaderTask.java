/*
 * Runnable run on a worker thread by NetworkLoader.load to download the owner's request URL into
 * the owner's data buffer. Events reach the owner in order: onLoaderStart first, then
 * onLoaderProgress while copying through the owner's pump, and finally onLoaderComplete or
 * onLoaderIOError. Each event is dispatched with the thread controller the owner captured when it
 * was created. The task reads and writes the owner's private fields only through NetworkLoader's
 * static accessors.
 */
package app.httploader;

import com.crashlytics.android.Crashlytics;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.runtime.AppLog;
import app.runtime.LoaderError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

public final class LoaderTask implements Runnable {
    @Override public void run() {
        Request.Builder builder = new Request.Builder();

        this.owner.dispatchEvent(new LoaderEvent("onLoaderStart"), NetworkLoader.getThreadController(this.owner));
        // With the internet lock on, the task stops after onLoaderStart and reports an error
        // without building a request.
        if(InternetLock.isLocked()) {
            reportError(new LoaderError("internetAccessLocked", "Update error"));
            return;
        }

        try {
            String requestUrl = NetworkLoader.getRequestUrl(this.owner);
            if (requestUrl == null) throw new NullPointerException();
            builder.url(requestUrl);
        }
        catch (IllegalArgumentException e) {
            // OkHttp rejects a malformed URL string with IllegalArgumentException; the URL is
            // recorded as a Crashlytics key before the exception is logged.
            Crashlytics.setString("myUrl", NetworkLoader.getRequestUrl(this.owner));
            Crashlytics.logException(e);
            this.owner.dispatchEvent(new LoaderEvent("onLoaderIOError", new LoaderError(e)), NetworkLoader.getThreadController(this.owner));
            return;
        }
        Request request = builder.build();

        // While throttled, every request waits 5 seconds before it is sent; an interrupt during
        // the wait is rethrown unchecked.
        if (NetworkLoader.COMPANION.isThrottled()) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            OkHttpClient client = NetworkLoader.COMPANION.getClient();
            if (client == null) throw new NullPointerException();
            Response response = client.newCall(request).execute();

            if(response == null) {
                log("response null");
                LoaderError error = new LoaderError("error", "response null");
                this.owner.dispatchEvent(new LoaderEvent("onLoaderIOError", error), NetworkLoader.getThreadController(this.owner));
                return;
            }
            this.handleResponse(response);
        }
        catch (SocketTimeoutException e) {
            // Timeouts come from the 10-second limits set on the shared client; this clause comes
            // before the IOException one because SocketTimeoutException is a subclass of it.
            AppLog.debug("timeout error...\n" + e);
            this.owner.dispatchEvent(new LoaderEvent("onLoaderIOError", new LoaderError(e)), NetworkLoader.getThreadController(this.owner));
        }
        catch (IOException e) {
            log("error=%s", e);
            this.owner.dispatchEvent(new LoaderEvent("onLoaderIOError", new LoaderError(e)), NetworkLoader.getThreadController(this.owner));
        }
        catch (Exception e) {
            // Any other exception, including the NullPointerException thrown for a missing client,
            // is also reported as onLoaderIOError.
            log("error=%s", e);
            this.owner.dispatchEvent(new LoaderEvent("onLoaderIOError", new LoaderError(e)), NetworkLoader.getThreadController(this.owner));
        }
        // Pairs with the increment done in NetworkLoader.load before the thread started.
        --AppLog.runningThreadCount;
    }

    private final void reportError(Exception e) {
        this.owner.dispatchEvent(new LoaderEvent("onLoaderIOError", new LoaderError(e)), NetworkLoader.getThreadController(this.owner));
    }

    /**
     * Turns a response into loader data. A non-2xx status is reported as an error and its body is
     * closed; otherwise the body is copied fully into memory and stored with setData before
     * onLoaderComplete is sent.
     */
    private final void handleResponse(Response response) {
        BufferedInputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            int code = response.code();
            boolean successful = response.isSuccessful();
            log("response code=%d, successful=%b", (Integer) code, (Boolean) successful);
            if (!successful)
                {
                    this.reportError(new Exception("Http error: code=" + code));
                    if (response.body() != null)
                        response.body().close();
                    return;
                }
            ResponseBody body = response.body();
            if (body == null)
                throw new NullPointerException();
            long contentLength = body.contentLength();
            log("response contentLength=%d", (Long )contentLength);
            // When the server sends no length, OkHttp reports -1, which then becomes the total in
            // progress events.
            NetworkLoader.setContentLength(this.owner, (int)contentLength);
            body = response.body();
            if (body == null)
                throw new NullPointerException();
            is = new BufferedInputStream(body.byteStream());
            baos = new ByteArrayOutputStream();

            // Reads in 4096-byte chunks and fires a progress event after each chunk.
            NetworkLoader.copyStream(this.owner, is, baos);
            NetworkLoader.setData(this.owner, baos.toByteArray());
            log("reading response data finished");

            this.owner.dispatchEvent(new LoaderEvent("onLoaderComplete"), NetworkLoader.getThreadController(this.owner));
        } catch (IOException e) {
            log("handle response error=%s", e);

            this.owner.dispatchEvent(new LoaderEvent("onLoaderIOError", new LoaderError(e)), NetworkLoader.getThreadController(this.owner));
        } finally {
            // Both streams are closed whatever the outcome, and failures while closing are
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e3) {
                }
            }
        }
    }

    // Logging is disabled here.
    private final void log(String s, Object... args) {
    }

    final NetworkLoader owner;

    LoaderTask(NetworkLoader ownerNetworkLoader) {
        this.owner = ownerNetworkLoader;
    }
}
