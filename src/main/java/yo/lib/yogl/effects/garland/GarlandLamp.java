/*
 * Drives one garland bulb by setting its display object's color offset. Brightness follows a
 * triangle wave over the host Garland's time and period, is cut to zero below offPhase, and is
 * redrawn only as often as frameFraction allows.
 */
package yo.lib.yogl.effects.garland;

import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;

public class GarlandLamp {
	private float[] colorTransform = ColorMatrix.identityMatrix();
	private Garland myHost;
	private DisplayObject myDob;
	private DisplayObject myBulb;
	private DisplayObject myGlow;
	private int myColor = 0xffffff;
	public float startPhase = 0;
	/**
	 * NaN marks "never drawn", so the first tick always draws and then resets the throttle to 0.
	 */
	private float myFrameThrottle = Float.NaN;


	public GarlandLamp(Garland host, DisplayObject dob, int color) {
		myHost = host;
		myDob = dob;
		myColor = color;
		if (dob instanceof DisplayContainer) {
			DisplayContainer cont = (DisplayContainer)dob;
			cont.setInteractive(false);
			myBulb = cont.getChildByName("bulb");
			myGlow = cont.getChildByName("glow");
			if (myGlow != null) {
				// The glow gets a white offset at the host's glowAlpha once, and is not animated
				// afterwards.
				ColorMatrix.setColorOffset(myGlow.requestColorTransform(), 0xffffff, myHost.glowAlpha);
				myGlow.applyColorTransform();
			}
		}
		if (dob instanceof TexturedQuad) {
			((TexturedQuad)dob).filtering = 0;
		}
		// The bulb starts with its color at alpha 0, so it shows unlit until the first tick.
		ColorMatrix.setColorOffset(myDob.requestColorTransform(), myColor, 0);
		myDob.applyColorTransform();
		// A random start in [0,1) of the cycle offsets each lamp so the lamps do not blink
		// together.
		startPhase = (float) Math.random();
	}


	public void setScale(float value) {
		myDob.setScaleX(value);
		myDob.setScaleY(value);
	}


	public void tick() {
		// With frameFraction 0.25 the throttle goes 0.25, 0.5, 0.75, 1, so the lamp redraws on
		// every fourth tick.
		if (!Float.isNaN(myFrameThrottle)) {
			myFrameThrottle += myHost.frameFraction;
			if (myFrameThrottle < 1) {
				return; /* wait for next frame*/
			}
		}
		myFrameThrottle = 0;
		
		float bulbColorPhase;

		double period = myHost.period;
		double time = myHost.time;
		// A triangle wave from 1 down to 0 and back over one period, e.g. period 3500, time 875
		// and startPhase 0 give |0.25*2-1| = 0.5.
		bulbColorPhase = (float) Math.abs((((time) / period) + startPhase) % 1 * 2 - 1);

		// Static styles hold time at 0, so the phase is forced to 1 for full brightness.
		if (myHost.time == 0) {
			bulbColorPhase = 1;
		}
		
		float offPhase = myHost.offPhase;
		// Below offPhase the bulb is off; above it alpha rises linearly, e.g. offPhase 0.5 and
		// phase 0.75 give maxBulbAlpha * 0.5.
		float bulbAlpha = bulbColorPhase < offPhase ? 0 : myHost.maxBulbAlpha * (bulbColorPhase - offPhase) / (1 - offPhase);
		
		ColorMatrix.setColorOffset(myDob.requestColorTransform(), myColor, bulbAlpha);
		myDob.applyColorTransform();
	}

	
}
