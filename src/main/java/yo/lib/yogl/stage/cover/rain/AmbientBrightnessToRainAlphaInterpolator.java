/*
 * Maps ambient light luminance to a rain alpha factor through four key frames, from 0.3 at
 * luminance 0 to 1 at luminance 1. RainBox reads it through the shared instance.
 */
package yo.lib.yogl.stage.cover.rain;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class AmbientBrightnessToRainAlphaInterpolator extends FloatInterpolator {

	public static AmbientBrightnessToRainAlphaInterpolator instance = new AmbientBrightnessToRainAlphaInterpolator();
	
	public AmbientBrightnessToRainAlphaInterpolator() {
		super(new KeyFrame[] {new KeyFrame(0, 0.3f), new KeyFrame(0.4f, 0.45f), new KeyFrame(0.6f, 0.9f), new KeyFrame(1, 1f)});	
	}

}
