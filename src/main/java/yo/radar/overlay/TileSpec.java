/*
 * An immutable holder of the request details other than position: the time step, the zoom and the
 * layer. Each is fixed in the constructor and read through a getter.
 */
package yo.radar.overlay;

/**
 * What a tile request asks for besides the tile position: time step, zoom and layer.
 */
public class TileSpec {
    private final TilePeriod timestamp;
    private final int zoom;
    private final RadarSource source;

    public TileSpec(TilePeriod timestamp, int zoom, RadarSource source) {
        this.timestamp = timestamp;
        this.zoom = zoom;
        this.source = source;
    }

    public TilePeriod getTimestamp() {
        return timestamp;
    }

    public int getZoom() {
        return zoom;
    }

    public RadarSource getSource() {
        return source;
    }
}
