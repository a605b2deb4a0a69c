/*
 * Wraps one fir branch. It finds optional body, snow and garland children, rotates the whole
 * branch when Fir's tick asks, and passes play state and lighting on to its own Garland.
 */
package yo.lib.yogl.effects.fir;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.color.ColorMatrix;

import yo.lib.yogl.effects.garland.Garland;

public class FirSpray {
	private DisplayObject myDob;
	private DisplayObject myBody;
	private DisplayObject mySnow;
	private Garland myGarland;
	private Fir myHost;
	public float speed = 1;
	public float phase = 0;
	public float amplitude = 1;
	
	
	public FirSpray(Fir host, DisplayObject dob, boolean isSnowVisible) {
		myHost = host;
		myDob = dob;

		// A branch that is not a container has no snow or garland, and becomes its own body.
		if (dob instanceof DisplayContainer) {
			DisplayContainer cont = (DisplayContainer)dob;
			myBody = cont.getChildByName("body");
			mySnow = cont.getChildByName("snow");
			if (mySnow != null) {
				mySnow.setVisible(isSnowVisible);
			}
			DisplayContainer garlandCont = (DisplayContainer)cont.getChildByName("garland");
			if (garlandCont != null) {
				myGarland = new Garland(garlandCont, myHost.getTicker());
				myGarland.setNewYearMonitor(host.getNewYearMonitor());
				// The branch garland takes the host's current play state, so it matches the tree
				// even when created later.
				myGarland.setPlay(host.isPlay());
			}
		}
		if (myBody == null) {
			myBody = dob;
		}
	}


	public void dispose() {
		if (myGarland != null) {
			myGarland.dispose();
			myGarland = null;
		}
	}



	public void setPlay(boolean value) {
		if (myGarland != null) {
			myGarland.setPlay(value);
		}
		
	}



	public void setRotation(float value) {
		// Fir passes degrees; the display object takes radians, e.g. 2 becomes about 0.0349.
		myDob.setRotation((float) (value * Math.PI / 180));
	}



	public void setSnowVisible(boolean isSnowVisible) {
		if (mySnow == null) {
			return;
		} 
		mySnow.setVisible(isSnowVisible);
	}



	public void updateLight(float[] colorTransformTrunk, float[] colorTransformSnow, float[] colorTransformGarland, boolean isDark) {
		// The body is tinted with the trunk transform, the same transform Fir gives the trunk.
		ColorMatrix.applyColorTransform(myBody, colorTransformTrunk);		
		ColorMatrix.applyColorTransform(mySnow, colorTransformSnow);
		
		if (myGarland != null) {
			myGarland.updateLight(colorTransformGarland, isDark);
		}
	}

}
