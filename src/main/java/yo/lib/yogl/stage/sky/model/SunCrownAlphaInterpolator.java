/*
 * Float interpolator with a shared instance: its alpha rises from 0 at -2 to 0.8 at 1, holds 0.8
 * until 4.5, then reaches 1 at 8.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class SunCrownAlphaInterpolator extends FloatInterpolator {
    public static SunCrownAlphaInterpolator instance = new SunCrownAlphaInterpolator();

    public SunCrownAlphaInterpolator() {
        super(createInput());
    }

    private static KeyFrame[] createInput() {
        KeyFrame[] result = {
                new KeyFrame(-2, 0f),
                new KeyFrame(1, 0.8f),
                new KeyFrame(4.5f, 0.8f),
                new KeyFrame(8, 1f)
        };

        return result;
    }

}
