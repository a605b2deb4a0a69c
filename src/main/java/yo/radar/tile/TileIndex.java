/*
 * Value type for a map tile's column, row and zoom, with equality and hashing based on all three.
 */
package yo.radar.tile;

import java.util.Locale;

public class TileIndex {

    public int x;
    public int y;
    public int zoom;

    public TileIndex(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o instanceof TileIndex == false) {
            return false;
        } else {
            TileIndex other = (TileIndex) o;
            return x == other.getX() && y == other.getY() && zoom == other.getZoom();
        }
    }

    @Override
    public int hashCode() {
        // Equal tiles sum to the same value, which keeps this consistent with equals.
        return x + y + zoom;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "x=%d, y=%d, zoom=%d", getX(), getY(), zoom);
    }
}
