package app.httploader;

import android.net.Uri;

import g.I;
import g.L;
import g.Q;

import app.runtime.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens a response body stream for a URI with the shared client, or returns null on lock, HTTP
 * failure or I/O error.
 */
public class HttpStreamFetcher {
    public static InputStream openStream(Uri uri) {
        log("fromOKHttp: uri=%s", uri);
        InputStream is = null;
        try {
            Q response;
            I client = NetworkLoader.getSharedClient();

            URL url = new URL(uri.toString());
            L.a_2 builder = new L.a_2();
            builder.a(url);
            L request = builder.a();

            // The lock is checked only after the request is built and before it is sent, so a
            // locked connection yields null without any network call.
            if (InternetLock.isLocked())
                return is;

            response = client.a(request).execute();

            if(response == null) {
                log("fromOKHttp: response null");
                return is;
            }

            // A non-successful status yields null rather than an error stream; callers must treat
            // null as failure.
            if (!response.s()) {
                log("fromOKHttp: response code=%d, success=%b", response.p(), response.s());
                return is;
            }

            is = response.m().m();

        } catch (MalformedURLException e){
            AppLog.severe(e);

        } catch (IOException e) {
            AppLog.severe(e);
        }

        // Null unless a successful response body was obtained; the caller owns and must close the
        // returned stream.
        return is;
    }

    private static void log(String format, Object... args) {
        AppLog.debug(String.format("OkHttpUtil: " + format, args));
    }
}
