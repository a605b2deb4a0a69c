/*
 * Sun diameter for SkyModel.getSunDiameter, keyed on sun altitude: 150 at -12, shrinking slowly to
 * 140 at 4, then quickly to 60 at 9.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class SunDiameterInterpolator extends FloatInterpolator {

    public static SunDiameterInterpolator instance = new SunDiameterInterpolator();

    public SunDiameterInterpolator() {
        super(createInput());
    }

    private static KeyFrame[] createInput() {
        KeyFrame[] result = new KeyFrame[]{
                new KeyFrame(-12, 150f),
                new KeyFrame(4, 140f),
                new KeyFrame(9, 60f)
        };
        return result;
    }
}
