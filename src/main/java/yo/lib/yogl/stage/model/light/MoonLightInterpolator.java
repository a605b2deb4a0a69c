/*
 * Key frames for moon light colour, starting at the shared night colour at 0 and rising to a
 * lighter blue at 20.
 */
package yo.lib.yogl.stage.model.light;

import app.color.ColorInterpolator;
import app.runtime.KeyFrame;

public class MoonLightInterpolator extends ColorInterpolator {
    public MoonLightInterpolator() {
        super(createInput());
    }

    private static KeyFrame[] createInput() {
        return new KeyFrame[] {
                new KeyFrame(0, SunlightColorInterpolator.NIGHT_LIGHT_COLOR),
                new KeyFrame(20, 0x264167)
        };
    }
}
