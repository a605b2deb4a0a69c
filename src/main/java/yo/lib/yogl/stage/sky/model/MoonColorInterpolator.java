/*
 * Maps a key value to a moon color, blending from 0xfbe046 at key 0 to 0xffffff at key 7;
 * ourInstance is a shared instance.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.KeyFrame;
import app.color.ColorInterpolator;

public class MoonColorInterpolator extends ColorInterpolator {
	
	public static MoonColorInterpolator ourInstance = new MoonColorInterpolator();

	private static KeyFrame[] createInput(){
		KeyFrame[] input = new KeyFrame[2];
		input[0] = new KeyFrame(0, 0xfbe046);
		input[1] = new KeyFrame(7, 0xffffff);
		return input;
	}
	
	public MoonColorInterpolator() {
		super(createInput());
	}

}
