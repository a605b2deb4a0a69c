/*
 * Shared float interpolator whose value grows from 0.37 at 0 to 0.5 at 8, then stays at 0.5
 * through 25.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class SunGlowScaleInterpolator extends FloatInterpolator {

    public static SunGlowScaleInterpolator instance = new SunGlowScaleInterpolator();

    public SunGlowScaleInterpolator() {
        super(createInput());
    }

    private static KeyFrame[] createInput() {
        KeyFrame[] result = new KeyFrame[]{
                new KeyFrame(0, 0.37f),
                new KeyFrame(8, 0.5f),
                new KeyFrame(25, 0.5f)
        };
        return result;
    }

}
