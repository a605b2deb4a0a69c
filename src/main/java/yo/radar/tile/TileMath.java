/*
 * Converts between latitude/longitude and slippy-map tile indices at a zoom level, where y grows
 * southward. getTileRange maps the visible region's corners to tiles, and findTileContaining scans
 * that range, testing each tile's bounds from tileBounds against a position.
 */
package yo.radar.tile;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class TileMath {

    public static TileRange getTileRange(VisibleRegion region, int zoomLevel) {
        LatLngBounds bounds = region.latLngBounds;

        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        // The north-east corner has the largest x and smallest y, so the range's first index is
        // the top-right tile and the second the bottom-left.
        TileIndex upperLeft = latLngToTile(ne.latitude, ne.longitude, zoomLevel);
        TileIndex lowerRight = latLngToTile(sw.latitude, sw.longitude, zoomLevel);

        return new TileRange(upperLeft, lowerRight);
    }

    static double tileToLongitude(int x, int zoom) {
        return (x / Math.pow(2.0, zoom) * 360.0) - 180;
    }

    public static class TileBounds {

        public double north;
        public double south;
        public double east;
        public double west;

    }

    public static TileBounds tileBounds(int x, int y, int zoom) {
        TileBounds bounds = new TileBounds();
        bounds.north = tileToLatitude(y, zoom);
        bounds.south = tileToLatitude(y + 1, zoom);
        bounds.west = tileToLongitude(x, zoom);
        bounds.east = tileToLongitude(x + 1, zoom);
        return bounds;
    }

    static double tileToLatitude(int y, int zoom) {
        // Inverse Mercator: y=0 gives atan(sinh π), about 85.05 degrees; at zoom 1, y=1 gives 0.
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public static int toInt(float num) {
        return (int) num;
    }


    public static TileIndex latLngToTile(double latitude, double longitude, int zoom) {
        int n = 1 << zoom;
        int xTile = (int) Math.floor((longitude + 180) / 360 * n);
        // Example at zoom 1 for latitude 0, longitude 0: n=2, x=floor(0.5*2)=1,
        // y=floor((1-0)/2*2)=1.
        int yTile = (int) Math.floor((1 - (Math.log(Math.tan(Math.toRadians(latitude)) + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI)) / 2 * n);

        // Clamped into 0..n-1, so longitude 180 (which gives n) and latitudes past about 85.05
        // degrees land on the edge tiles.
        if (xTile < 0) {
            xTile = 0;
        }
        if (xTile >= n) {
            xTile = (n - 1);
        }
        if (yTile < 0) {
            yTile = 0;
        }
        if (yTile >= n) {
            yTile = (n - 1);
        }

        return new TileIndex(xTile, yTile, zoom);
    }

    @Nullable
    public static TileIndex tileIfContains(LatLng position, int x, int y, int zoom) {
        TileBounds bounds = tileBounds(x, y, zoom);
        LatLng sw = new LatLng(bounds.south, bounds.west);
        LatLng ne = new LatLng(bounds.north, bounds.east);
        // South is below north because row y+1 lies further south, as LatLngBounds requires.
        LatLngBounds api = new LatLngBounds(sw, ne);

        if (api.contains(position)) {
            return new TileIndex(x, y, zoom);
        } else {
            return null;
        }
    }

    @Nullable
    public static TileIndex findTileContaining(LatLng position, VisibleRegion visibleRegion, int zoom) {
        TileIndex tile = null;
        TileRange range = getTileRange(visibleRegion, zoom);
        TileIndex min = range.getMin();
        TileIndex max = range.getMax();
        // x runs from the west tile (max) to the east tile (min) and y from north (min) to south
        // (max); the first tile whose bounds contain the position is returned, or null if none
        // does.
        for (int x = max.getX(); x <= min.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                tile = tileIfContains(position, x, y, zoom);
                if (tile != null) {
                    return tile;
                }
            }
        }
        return tile;
    }


}
