/*
 * Holds two corner tiles; as built by getTileRange, min is the north-east tile and max the
 * south-west one.
 */
package yo.radar.tile;

public class TileRange {

    private TileIndex min;
    private TileIndex max;

    public TileRange(TileIndex min, TileIndex max) {
        this.min = min;
        this.max = max;
    }

    public TileIndex getMin() {
        return min;
    }

    public TileIndex getMax() {
        return max;
    }
}
