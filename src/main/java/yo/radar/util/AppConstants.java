/*
 * Holds the log tag prefixes, the tile size and the density value. DPI keeps its default of 160
 * until init() reads the device's density.
 */
package yo.radar.util;

import android.content.Context;

/**
 * Shared radar constants; the pixel ones depend on the screen density and are set by init().
 */
public class AppConstants {
    public static final String TAG_PREFIX = "Radar";
    public static final String TAG = TAG_PREFIX;
    public static final String LOG_TAG = TAG_PREFIX + "::Log";

    /**
     * Edge of a map tile in pixels.
     */
    public static final int TILE_SIZE = 256;

    /**
     * Screen density in dots per inch, sent with tile requests.
     */
    public static int DPI = 160;

    /**
     * Inset of the refresh icon drawn on error tiles, a quarter of the tile.
     */
    public static int ICON_PADDING = TILE_SIZE / 4;

    public static void init(Context context) {
        // Only DPI is read again here; ICON_PADDING stays 256 / 4 = 64 whatever the density.
        DPI = context.getResources().getDisplayMetrics().densityDpi;
    }
}
