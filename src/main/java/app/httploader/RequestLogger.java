package app.httploader;

import app.runtime.AppLog;

/**
 * Forwards client request log lines to the app debug log with a fixed prefix.
 */
final class RequestLogger implements c.a.f.a_2.b_2 {
    public static final RequestLogger INSTANCE = new RequestLogger();

    @Override
    public final void a(String message) {
        String message1 = String.format("OkHttpClient::request %s", message);
        AppLog.debug(message1);
    }

    RequestLogger() {
    }
}
