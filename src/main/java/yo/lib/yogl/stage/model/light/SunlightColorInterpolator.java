/*
 * Sunlight colour key frames: dark up to 0, then through blue, brown and pink between 1 and 4, and
 * white from 7 up to 25.
 */
package yo.lib.yogl.stage.model.light;

import app.runtime.AppLog;
import app.color.ColorInterpolator;
import app.runtime.KeyFrame;

public class SunlightColorInterpolator extends ColorInterpolator {
    /**
     * Also the first frame of MoonLightInterpolator, so both curves share this colour at 0.
     */
    public static int NIGHT_LIGHT_COLOR = 0x1d314d;

    public SunlightColorInterpolator() {
		super(createInput());
	}

	private static KeyFrame[] createInput() {
        // When debug logging is on, frames up to 0 use the lighter blue of frame 1 instead of the
        // night colour.
        if (AppLog.debugEnabled) {
            return new KeyFrame[] {
                    new KeyFrame(-12, 0x3c5f7d), //dark
                    new KeyFrame(0, 0x3c5f7d), //dark
                    new KeyFrame(1, 0x3c5f7d), //dark
                    new KeyFrame(2, 0xac7b57),
                    new KeyFrame(4, 0xfad9d9),
                    new KeyFrame(7, 0xffffff),
                    new KeyFrame(25, 0xffffff)
            };
        }
        return new KeyFrame[] {
                new KeyFrame(-12, NIGHT_LIGHT_COLOR), //dark
                new KeyFrame(0, NIGHT_LIGHT_COLOR), //dark
                new KeyFrame(1, 0x3c5f7d), //dark
                new KeyFrame(2, 0xac7b57),
                new KeyFrame(4, 0xfad9d9),
                new KeyFrame(7, 0xffffff),
                new KeyFrame(25, 0xffffff)
        };
	}
}
