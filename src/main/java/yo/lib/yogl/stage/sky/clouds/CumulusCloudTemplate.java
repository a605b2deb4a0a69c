/*
 * Holds the fixed horizon gap and density for one cumulus cloud mode.
 */
package yo.lib.yogl.stage.sky.clouds;

public class CumulusCloudTemplate {
    final float horizonGap;
    final float density;

    public CumulusCloudTemplate(float horizonGap, float density) {
        this.horizonGap = horizonGap;
        this.density = density;
    }
}
