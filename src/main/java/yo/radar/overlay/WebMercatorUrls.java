package yo.radar.overlay;

import java.util.concurrent.TimeUnit;

/**
 * Settings of the Web Mercator tile layers.
 */
public class WebMercatorUrls {
    /**
     * How long downloaded tiles stay in the tile cache, in milliseconds.
     */
    public static final long tileKeepTime = TimeUnit.MINUTES.toMillis(10);
}
