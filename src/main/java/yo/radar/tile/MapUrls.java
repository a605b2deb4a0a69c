/*
 * Builds the image URL for one map tile: tileBoundingBox turns the tile index into Web Mercator
 * metre bounds, and buildMapUrl inserts them into a request for the selected region's radar
 * service. The region and the UTC time formatter are static state changed only by setRegion, which
 * must run before a non-US URL is built.
 */
package yo.radar.tile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import yo.radar.util.AppConstants;

public class MapUrls {


    /**
     * Half the width of the Web Mercator square in metres; the world spans from the negative to
     * the positive value on both axes.
     */
    private static final double webMercatorExtent[] = { -20037508.34789244, 20037508.34789244 };
    private static Region region = Region.UNITED_STATES;

    /**
     * Returns {minX, maxX, minY, maxY}, with y counting down from the top. At zoom 1 each tile
     * spans 20037508.34 m, so x=1, y=0 gives {0, 20037508.34, 0, 20037508.34}, the north-east
     * quarter.
     */
    protected static float[] tileBoundingBox(int x, int y, int zoomLevel)
    {
        float extentPerZoom = (float) ((2 * webMercatorExtent[1]) / Math.pow(2, zoomLevel));
        float tileBoundingBox[] = new float[4];
        tileBoundingBox[0] = (float) (webMercatorExtent[0] + ((x) * extentPerZoom));
        tileBoundingBox[1] = (float) (webMercatorExtent[0] + ((x + 1) * extentPerZoom));
        tileBoundingBox[2] = (float) (webMercatorExtent[1] - ((y + 1) * extentPerZoom));
        tileBoundingBox[3] = (float) (webMercatorExtent[1] - ((y) * extentPerZoom));
        return tileBoundingBox;
    }


    public static String buildMapUrl(int x, int y, int zoom, long a, long b) {
        String url = "";

        float[] bbox = tileBoundingBox(x, y, zoom);
        // Reordered from the array's layout to minX,minY,maxX,maxY.
        String bboxAsString = Float.toString(bbox[0]) + "," +
                Float.toString(bbox[2]) + "," +
                Float.toString(bbox[1]) + "," +
                Float.toString(bbox[3]);

        // Any region besides United States uses the Canadian WMS and needs timeFormat, which
        // setRegion creates for every such region.
        switch (region) {
            case UNITED_STATES:
                // a and b form the time range, joined by %2C, the encoded comma.
                url = "http://nowcoast.noaa.gov/arcgis/rest/services/nowcoast/radar_meteo_imagery_nexrad_time/MapServer/export?" +
                        "dpi=" + Integer.toString(AppConstants.DPI) +
                        "&transparent=true&format=png32&bbox=" +
                        bboxAsString +
                        "&bboxSR=102100&imageSR=102100&size=" +
                        Integer.toString(AppConstants.TILE_SIZE) +
                        "%2C" +
                        Integer.toString(AppConstants.TILE_SIZE) + "&layers=show%3A3&f=image&time=" +
                        a +
                        "%2C" +
                        b;

                break;
            default:
                // Only the start time a is used; colons are percent-encoded as %3A.
                String time = timeFormat.format(new Date(a));
                url = "http://geo.weather.gc.ca/geomet/?service=WMS&LAYERS=GDPS.ETA_RT&FORMAT=image%2Fpng&SRS=EPSG%3A900913&TRANSPARENT=TRUE&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&STYLES=&BBOX="
                        + bboxAsString
                        + "&WIDTH="
                        + Integer.toString(AppConstants.TILE_SIZE)
                        + "&HEIGHT="
                        + Integer.toString(AppConstants.TILE_SIZE)
                        + "&TIME="
                        + time.replace(":", "%3A");

        }

        return url;
    }

    public enum Region {

        CANADA("canada"), UNITED_STATES("usa"), OTHER("other"), EU("eu"), JAPAN("jp"), AUSTRALIA("au");

        private String code;

        Region(String code) {
            this.code = code;
        }

        /**
         * Matches case-insensitively, so "USA" gives UNITED_STATES; an unknown code gives null.
         */
        public static Region fromCode(String code) {
            for (Region region: values()) {
                if (region.code.equalsIgnoreCase(code)) {
                    return region;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }
    }


    /**
     * Null until setRegion is called with a region other than UNITED_STATES.
     */
    private static SimpleDateFormat timeFormat;

    public static void setRegion(Region id) {
        MapUrls.region = id;
        // The UTC format is built for every region that uses the Canadian WMS.
        if (id != Region.UNITED_STATES) {
            timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", new Locale("en"));
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }
}
