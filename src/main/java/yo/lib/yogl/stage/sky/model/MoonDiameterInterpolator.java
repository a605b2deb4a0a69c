/*
 * Maps a key value to a moon diameter through three keyframes: 50 at key -12 (minus four sample
 * steps of 3), 40 at key 4 and 30 at key 9; instance is a shared instance.
 */
package yo.lib.yogl.stage.sky.model;

import app.runtime.FloatInterpolator;
import app.runtime.KeyFrame;

public class MoonDiameterInterpolator extends FloatInterpolator {

	private static KeyFrame[] createInput(){
		float sampleStep = 3;
		float startDiameter = 50;
		KeyFrame[] input = new KeyFrame[3];
		input[0] = new KeyFrame(-4*sampleStep, startDiameter);
		input[1] = new KeyFrame(4, startDiameter - 10);
		input[2] = new KeyFrame(9, startDiameter - 20);
		return input;
	}
	
	
	public static MoonDiameterInterpolator instance = new MoonDiameterInterpolator();
	
	public MoonDiameterInterpolator() {
		super(createInput());
	}

}
