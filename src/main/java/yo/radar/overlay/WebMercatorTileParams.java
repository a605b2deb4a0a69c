/*
 * A thin wrapper around a TileKey that exposes its period and prints as the key. String.valueOf
 * prints null for a missing key instead of throwing.
 */
package yo.radar.overlay;

/**
 * A tile position on the Web Mercator grid with the time step it shows.
 */
public class WebMercatorTileParams {
    private final TileKey key;

    public WebMercatorTileParams(TileKey key) {
        this.key = key;
    }

    public TilePeriod getPeriod() {
        return key.getPeriod();
    }

    @Override
    public String toString() {
        return String.valueOf(key);
    }
}
