/*
 * Holds the source and mask URLs and horizon level of one landscape season; horizon level defaults
 * to -1.
 */
package yo.lib.yogl.stage.landscape;

public class LandscapeSeasonInfo {

    public String sourceUrl;

    public String maskUrl;

    public int horizonLevel = -1;

    @Override
    public String toString() {
        return "sourceUrl: \"" + sourceUrl + "\", maskUrl: \"" + maskUrl + ", horizonLevel=" + horizonLevel;
    }
}
