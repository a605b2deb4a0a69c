/*
 * Same two key frames and values as the pond version, built inline, with one shared instance
 * created when the class loads.
 */
package yo.lib.yogl.effects.water;

import app.color.ColorInterpolator;
import app.runtime.KeyFrame;

public class WindToWaterColorInterpolatorForRiver extends ColorInterpolator {
	public static WindToWaterColorInterpolatorForRiver instance = new WindToWaterColorInterpolatorForRiver();

	public WindToWaterColorInterpolatorForRiver () {
		super (
				new KeyFrame[] {
						new KeyFrame(0,0x007da8),
						new KeyFrame(20,0x1a2328)
				}
		);
	}
}
