/*
 * Builds a ColorInterpolator from two key frames, at 0 and 20, each holding a fixed RGB value;
 * createInput makes a new array per instance.
 */
package yo.lib.yogl.effects.water;

import app.color.ColorInterpolator;
import app.runtime.KeyFrame;

public class WindToWaterColorInterpolatorForPond extends ColorInterpolator {

	public WindToWaterColorInterpolatorForPond () {
		super(createInput());
	}

	private static KeyFrame[] createInput() {
		KeyFrame[] array = new KeyFrame[] {
				new KeyFrame(0,0x007da8),
				new KeyFrame(20,0x1a2328)
		};
		return array;
	}
}
