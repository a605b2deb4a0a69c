/*
 * Holds a landscape position and scale, each NaN until set; the factories fill only the given
 * axes, so xz leaves y and scale NaN.
 */
package yo.lib.yogl.stage.landscape;

public class LandscapePoint {

    public float x = Float.NaN;

    public float y = Float.NaN;

    public float z = Float.NaN;

    public float scale = Float.NaN;

    static public LandscapePoint xz(float x, float z) {
        LandscapePoint lp = new LandscapePoint();
        lp.x = x;
        lp.z = z;
        return lp;
    }

    public static LandscapePoint xyz(float x, float y, float z) {
        LandscapePoint lp = new LandscapePoint();
        lp.x = x;
        lp.y = y;
        lp.z = z;
        return lp;
    }
}
