/*
 * A lazily created singleton that holds the server base URL and two keys, builds the capabilities
 * and tile URLs from them, and performs blocking downloads. The setter and every URL getter share
 * the instance lock, so a URL is never built from a half-applied setServer.
 */
package yo.radar.overlay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import app.httploader.NetworkLoader;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The radar server the tiles and capabilities are requested from, set by the radar screen from
 * the remote config.
 */
public class RadarServerConfig {
    private static RadarServerConfig instance;

    private String baseUrl;
    private String networkId;
    private String contentProviderId;

    public static synchronized RadarServerConfig getInstance() {
        if (instance == null) instance = new RadarServerConfig();
        return instance;
    }

    public synchronized void setServer(String baseUrl, String networkId, String contentProviderId) {
        this.baseUrl = baseUrl;
        this.networkId = networkId;
        this.contentProviderId = contentProviderId;
    }

    public synchronized String getCapabilitiesUrl() {
        return baseUrl + "/capabilities?" + getKeys();
    }

    public synchronized String getTileUrl(RadarSource layer, long time, int zoom, int x, int y) {
        // Locale.US keeps the numbers in ASCII digits. For base B, layer id 3, time 1000, zoom 5,
        // x 10, y 12 and level 7, this gives B/tile/3/1000/5/10/12.png?level=7 followed by the
        // keys.
        return String.format(Locale.US, "%s/tile/%d/%d/%d/%d/%d.png?level=%d&%s", baseUrl, layer.getLayerId(), time, zoom, x, y, layer.getLevel(), getKeys());
    }

    private String getKeys() {
        // Called only from the synchronized getters, so it reads the keys under the same lock.
        return "network=" + encode(networkId) + "&provider=" + encode(contentProviderId);
    }

    /**
     * A missing key is sent empty.
     */
    private static String encode(String value) {
        try {
            // Java always supports UTF-8, so the catch below is not reached in practice.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Blocking download through the app's shared HTTP client, so NetworkRequests.cancelAll() cuts it
     * off; fails on a missing server setting or any answer but 200.
     */
    public static byte[] download(String url) throws IOException {
        // An unset base URL is concatenated as the text null, so every URL built from it starts
        // with null; this check catches that before any request is made.
        if (url.startsWith("null")) throw new IOException("radar server not set");
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and with it the body, on every path, including
        // the non-200 throw.
        try (Response response = NetworkLoader.getSharedClient().newCall(request).execute()) {
            if (response.code() != 200) throw new IOException("HTTP " + response.code() + " for " + url);
            return response.body().bytes();
        }
    }
}
