/*
 * Holds the radar screen's parameter types; LocationCategory maps each region to the short id
 * string that getId returns.
 */
package yo.radar.tile.params;

/**
 * Parameters the radar screen is opened with.
 */
public class RadarParams {
    /**
     * Radar region of a location; the id is the region code the radar screen reads back
     * (MapUrls.Region.fromCode).
     */
    public enum LocationCategory {
        UNITED_STATES("usa"), EU("eu"), JAPAN("jp"), AUSTRALIA("au"), OTHER("other");

        private final String id;

        LocationCategory(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
