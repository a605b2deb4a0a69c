/*
 * Maps sun altitude in degrees, as SkyModel.getSunColor passes it, to an RGB color through eight
 * key frames from -12 to 25. The three frames from 5 upward are all white, and the sharpest change
 * lies between -2 and -1.
 */
package yo.lib.yogl.stage.sky.model;

import app.color.ColorInterpolator;
import app.runtime.KeyFrame;

public class SunColorInterpolator extends ColorInterpolator {

    public static SunColorInterpolator instance = new SunColorInterpolator();

    public SunColorInterpolator() {
        super(createInput());
    }

    private static KeyFrame[] createInput() {
        KeyFrame[] result = {
                new KeyFrame(-12, 0xed7524),
                new KeyFrame(-2, 0xe77a33),
                new KeyFrame(-1, 0xffffcc),
                new KeyFrame(2.5f, 0xfff39a),
                new KeyFrame(4, 0xfff7b8),
                new KeyFrame(5, 0xffffff),
                new KeyFrame(12, 0xffffff),
                new KeyFrame(25, 0xffffff)
        };

        return result;
    }

}
