/*
 * Two key frames at 0 and 20, whose value at 20 differs from the pond and river versions; a shared
 * static instance is created when the class loads.
 */
package yo.lib.yogl.effects.water;

import app.color.ColorInterpolator;
import app.runtime.KeyFrame;

public class WindToWaterColorInterpolatorForSea extends ColorInterpolator {
	public static WindToWaterColorInterpolatorForSea instance = new WindToWaterColorInterpolatorForSea();

	public WindToWaterColorInterpolatorForSea () {
		super (createInput());
	}

	private static KeyFrame[] createInput() {
		KeyFrame[] array = new KeyFrame[] {
				new KeyFrame(0,0x007da8),
				new KeyFrame(20,0x06184b)
		};
		return array;
	}
}
