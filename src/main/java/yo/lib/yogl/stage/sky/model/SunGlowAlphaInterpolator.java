/*
 * Shared float interpolator whose alpha jumps from 0 at -1 to 0.8 at 0, then climbs only gently to
 * 1 at 25.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class SunGlowAlphaInterpolator extends FloatInterpolator {

    public static SunGlowAlphaInterpolator instance = new SunGlowAlphaInterpolator();

    public SunGlowAlphaInterpolator() {
        super(createInput());
    }

    private static KeyFrame[] createInput() {
        KeyFrame[] result = {
                new KeyFrame(-1, 0.0f),
                new KeyFrame(0, 0.8f),
                new KeyFrame(25, 1.0f)
        };

        return result;
    }

}
