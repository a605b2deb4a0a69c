/*
 * Gives one static entry that cancels all calls of the shared OkHttp client through its
 * dispatcher; callbacks of those calls then see them fail as cancelled.
 */
package core.net;

import app.httploader.NetworkLoader;

/**
 * The HTTP requests of the app's shared client.
 */
public class NetworkRequests {

    /**
     * Cancels every queued and running request of the shared client.
     */
    public static void cancelAll() {
        NetworkLoader.getSharedClient().dispatcher().cancelAll();
    }
}
