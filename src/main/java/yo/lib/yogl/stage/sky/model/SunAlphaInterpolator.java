/*
 * A float interpolator over two key frames, rising from 0 at -4 to 1 at -2. It has no shared
 * instance, so callers construct their own.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class SunAlphaInterpolator extends FloatInterpolator {
    public SunAlphaInterpolator() {
        super(createInput());
    }

    private static KeyFrame[] createInput() {
        KeyFrame[] result = new KeyFrame[]{
                new KeyFrame(-4, 0),
                new KeyFrame(-2, 1)
        };
        return result;
    }
}
