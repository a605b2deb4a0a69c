/*
 * Key frames for a cloud light colour under clean sky: deep blue at -10, pinkish at 5, and plain
 * white from 8 up to 25.
 */
package yo.lib.yogl.stage.model.light;

import app.color.ColorInterpolator;
import app.runtime.KeyFrame;

public class CloudLightForCleanSkyInterpolator extends ColorInterpolator {

	public CloudLightForCleanSkyInterpolator() {
		super(createInput());
	}

	private static KeyFrame[] createInput() {
        return new KeyFrame[] {
                new KeyFrame(-10, 0x172e60),
                new KeyFrame(5,  0xfad9d9),
                new KeyFrame(8, 0xffffff),
                new KeyFrame(25, 0xffffff)
        };
    }	
}
