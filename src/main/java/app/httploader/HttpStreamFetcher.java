/*
 * Opens a GET download for a Uri on NetworkLoader's shared OkHttp client and returns the raw body
 * stream. It returns null when the internet lock is on, when no response arrives, when the status
 * is not 2xx, or when building or executing the request throws. On success the caller owns the
 * returned stream.
 */
package app.httploader;

import android.net.Uri;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.runtime.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpStreamFetcher {
    public static InputStream openStream(Uri uri) {
        log("fromOKHttp: uri=%s", uri);
        InputStream is = null;
        try {
            Response response;
            OkHttpClient client = NetworkLoader.getSharedClient();

            URL url = new URL(uri.toString());
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();

            // The lock is checked after the request is built but before any network call, so a
            // locked state yields null without touching the network.
            if (InternetLock.isLocked())
                return is;

            response = client.newCall(request).execute();

            if(response == null) {
                log("fromOKHttp: response null");
                return is;
            }

            if (!response.isSuccessful()) {
                log("fromOKHttp: response code=%d, success=%b", response.code(), response.isSuccessful());
                response.close();
                return is;
            }

            is = response.body().byteStream();

        } catch (MalformedURLException e){
            AppLog.logException(e);

        } catch (IOException e) {
            AppLog.logException(e);
        }

        return is;
    }

    private static void log(String format, Object... args) {
        AppLog.debug(String.format("OkHttpUtil: " + format, args));
    }
}
