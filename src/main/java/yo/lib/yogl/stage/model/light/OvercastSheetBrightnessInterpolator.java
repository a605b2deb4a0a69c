/*
 * Float key frames for overcast sheet brightness, rising from 0.2 at -5 to 1.0 at 10; the inline
 * comments tie the middle frames to cloud edge, centre and top.
 */
package yo.lib.yogl.stage.model.light;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class OvercastSheetBrightnessInterpolator extends FloatInterpolator {

	public OvercastSheetBrightnessInterpolator() {
		super(createInput());
	}

    private static KeyFrame[] createInput() {
        return new KeyFrame[] {
                new KeyFrame(-5, 0.2f),
                new KeyFrame(-3, 0.25f),
                new KeyFrame(.35f, 0.30f), //edge of clouds, atmospheric alpha affects opacity
                new KeyFrame(1, 0.4f), //center of clouds
                new KeyFrame(2, 0.6f), //top of clouds
                new KeyFrame(5, 0.9f),
                new KeyFrame(10, 1.0f)
        };        
    }

}
