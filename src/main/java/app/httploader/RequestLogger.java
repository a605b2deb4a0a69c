/*
 * Routes each line from OkHttp's HTTP logging interceptor to AppLog.debug, with a prefix so
 * request logs stand apart.
 */
package app.httploader;

import app.runtime.AppLog;

import okhttp3.logging.HttpLoggingInterceptor;

final class RequestLogger implements HttpLoggingInterceptor.Logger {
    public static final RequestLogger INSTANCE = new RequestLogger();

    @Override
    public final void log(String message) {
        AppLog.debug(String.format("OkHttpClient::request %s", message));
    }

    RequestLogger() {
    }
}
