/*
 * Maps sun level to a mist color through four fixed key frames, at -12, -5, 0 and 5; the last one
 * uses SkyModel.TOP_OVERCAST_COLOR. The static instance gives callers one shared object.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.KeyFrame;
import app.color.ColorInterpolator;

public class SunLevelToMistColor extends ColorInterpolator {
    public static SunLevelToMistColor instance = new SunLevelToMistColor();

    public SunLevelToMistColor() { super(createInput());
    }

    private static KeyFrame[] createInput(){
        return new KeyFrame[]{new KeyFrame(-12.0f, 2105376), new KeyFrame(-5.0f, 4210752), new KeyFrame(0.0f, 8421504), new KeyFrame(5.0f, SkyModel.TOP_OVERCAST_COLOR)};
    }
}
