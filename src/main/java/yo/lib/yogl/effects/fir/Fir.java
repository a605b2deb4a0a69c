/*
 * Drives a fir tree built from a container's children. The constructor sorts the children into one
 * garland, a trunk, snow layers and sprays, and wraps each spray in a FirSpray. Wind speed acts on
 * two paths: a VerticalStick that leans the whole tree by a base angle, and per-spray sway factors
 * read by the tick listener, which advances each spray's phase and sets its rotation. setPlay
 * gates both paths, subscribes the tick listener to the Ticker and forwards the play state to the
 * garlands. updateLight pushes color transforms down to the trunk, collected snow, sprays and
 * garlands.
 */
package yo.lib.yogl.effects.fir;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.color.ColorMatrix;
import app.runtime.ui.stick.VerticalStick;

import java.util.ArrayList;

import rs.lib.time.Ticker;
import rs.lib.util.GeneralUtils;
import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.effects.garland.Garland;
import yo.lib.yogl.stage.landscape.monitors.NewYearMonitor;

public class Fir {
	private DisplayContainer myContainer;
	private Ticker myTicker;
	private VerticalStick myStick;
	private ArrayList<FirSpray> mySprays;
	private ArrayList<DisplayObject> mySnows;
	private boolean myIsPlay = false;
	private Garland myGarland;
	private float myWindSpeedMs = 0;
	private float myAmplitudeFactor = 0;
	private float mySpeedFactor = 0;
	private NewYearMonitor myNewYearMonitor;

	public Fir(DisplayContainer container, Ticker ticker, boolean isSnowVisible, NewYearMonitor newYearMonitor) {
		myContainer = container;
		myTicker = ticker;
		myNewYearMonitor = newYearMonitor;
		myStick = new VerticalStick(container);
		myStick.setName(container.name);
		myStick.setScale(20);
		myStick.setDamping(0.9f);
		myStick.maxAngle = 10;
		mySprays = new ArrayList<FirSpray>();
		mySnows = new ArrayList<DisplayObject>();
		
		ArrayList<DisplayObject> sprayDobs = new ArrayList<DisplayObject>();
		for (int i = 0, n = myContainer.children.size(); i < n; i++) {
			DisplayObject dob = myContainer.getChildAt(i);
			if (dob == null) {
				continue;
			}
			// Only the first child named garland becomes a Garland; any later garland child is
			// skipped and is never treated as a spray.
			if (GeneralUtils.equalsNullSafe(dob.name, "garland")) {
				if (myGarland == null) {
					myGarland = new Garland((DisplayContainer)dob, myTicker);
					myGarland.setNewYearMonitor(newYearMonitor);
					// myIsPlay is still false while the constructor runs, so the garland starts
					// paused until setPlay(true).
					myGarland.setPlay(isPlay());
				}
				continue;
			}
			
			if (GeneralUtils.equalsNullSafe(dob.name, "trunk")) {
				continue;
			}
			
			// A child with a null name that is not "garland" or "trunk" is treated as a spray.
			if (dob.name != null && dob.name.indexOf("snow") == 0) {
				dob.setVisible(isSnowVisible);
				// Hidden snow children are not collected, so updateLight never tints them.
				if (isSnowVisible) mySnows.add(dob);
				continue;
			}
			
			sprayDobs.add(dob);
			
		}
		for (int i = 0; i < sprayDobs.size(); i++) {
			DisplayObject dob = sprayDobs.get(i);
			FirSpray spray = new FirSpray(this, dob, isSnowVisible);
			// Each spray gets its own speed from RandomUtils between 0.5 and 1, so the sprays do
			// not sway in step.
			spray.speed = RandomUtils.randomFloat(0.5f, 1);
			spray.amplitude = 2;
			mySprays.add(spray);
		}
	}


	private void updateStickForce() {
		// Force grows with |wind|^1.5 and keeps the wind's sign, e.g. 4 m/s gives 1.2 * 8 = 9.6
		// and -4 m/s gives -9.6.
		float force = (float) (1.2f * Math.pow(Math.abs(myWindSpeedMs), 1.5));
		if (myWindSpeedMs < 0) {
			force = -force;
		}
		myStick.setBaseAngle(force);
	}


	private void validateTimer() {
		// The stick runs only while the tree plays and there is some wind, so a calm tree keeps
		// its stick off even when playing.
		boolean isEnabled = myIsPlay && myWindSpeedMs != 0;
		myStick.setEnabled(isEnabled);
	}


	private EventListener tick = new EventListener() {

		@Override
		public void onEvent(Event evt) {
			float dt = myTicker.deltaMs;
			for (int i = 0, n = mySprays.size(); i < n; i++) {
				FirSpray spray = mySprays.get(i);
				// The phase advances 0.2 degrees per ms, converted to radians and scaled by speed
				// and wind, e.g. speed 1, factor 1, dt 16 ms and timeScale 1 add 3.2 degrees,
				// about 0.056 rad.
				spray.phase += spray.speed * mySpeedFactor * dt * 0.2 * Math.PI / 180 / AppLog.timeScale;
				// The result is in degrees, at most amplitude times the amplitude factor, e.g. 2 *
				// 1 = ±2 degrees; FirSpray converts it to radians.
				spray.setRotation((float)(spray.amplitude * Math.sin(spray.phase) * myAmplitudeFactor));
			}
		}
	};



	public void dispose() {
		myStick.dispose();
		myStick = null;
		
		// The tick listener is removed whether or not it was added, so dispose also works on a
		// tree that never played.
		myTicker.onTick.removeListener(tick);
		if (myGarland != null) {
			myGarland.dispose();
			myGarland = null;
		}

		if (mySprays == null) {
			return;
		}
		int n = mySprays.size();
		for (int i = 0; i < n; i++) {
			mySprays.get(i).dispose();
		}		
		mySprays = null;
		
	}


	public NewYearMonitor getNewYearMonitor() {
		return myNewYearMonitor;
	}


	public Ticker getTicker() {
		return myTicker;
	}


	public boolean isPlay() {
		return myIsPlay;
	}


	public void setPlay(boolean value) {
		// The early return keeps the tick listener from being added twice to onTick.
		if (myIsPlay == value) {
			return;
		}
		myIsPlay = value;
		validateTimer();
		if (myGarland != null) {
			myGarland.setPlay(value);
		}
		int n = mySprays.size();
		for (int i = 0; i < n; i++) {
			FirSpray spray = mySprays.get(i);
			spray.setPlay(value);
		}
		if (myIsPlay) {
			myTicker.onTick.addListener(tick);
		} else {
			myTicker.onTick.removeListener(tick);
		}
	}
	
	
	public void setWindSpeedMs(float value) {
		if (myWindSpeedMs == value) {
			return;
		}
		myWindSpeedMs = value;

		float x = Math.abs(value);
		
		// Both factors come from the absolute wind speed passed to MathUtils.interpolate with
		// input bounds 2 and 10, so wind of either sign gives the same sway.
		mySpeedFactor = MathUtils.interpolate(x, 2, 10, .1f, 1);
		myAmplitudeFactor = MathUtils.interpolate(x, 2, 10, .2f, 1);		

		validateTimer();
		updateStickForce();
	}


	public void updateLight(float[] colorTransformTrunk, float[] colorTransformSnow, float[] colorTransformGarland, boolean isDark) {
		// The trunk is looked up by name on every call, because the constructor does not keep it.
		ColorMatrix.applyColorTransform(myContainer.getChildByName("trunk"), colorTransformTrunk);		
		for (int i = 0, n = mySnows.size(); i < n; i++) {
			DisplayObject dob = mySnows.get(i);
			ColorMatrix.applyColorTransform(dob, colorTransformSnow);
		}		
		for (int i = 0, n = mySprays.size(); i < n; i++) {
			FirSpray spray = mySprays.get(i);
			spray.updateLight(colorTransformTrunk, colorTransformSnow, colorTransformGarland, isDark);
		}
		if (myGarland != null) {
			myGarland.updateLight(colorTransformGarland, isDark);
		}	
	}

}
