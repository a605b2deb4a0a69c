/*
 * Turns one picked color into lower and upper HSV bounds. setColor converts it with
 * Color.colorToHSV, widens hue, saturation and value by amounts that depend on its saturation, and
 * clamps each bound. getMinHsv and getMaxHsv return null until setColor has run.
 */
package yo.lib.valdero.colorkill;

import android.graphics.Color;

import java.util.Arrays;

import app.runtime.AppLog;

public class HsvRange {
	private final float minSatFloor = .07f;
	private final float lowSatLimit = .2f;
	private final float highValueLimit = .85f;
	private final float maxSatLimit = 1.0f;
	private final float minValueFloor = 0f;
	private final float maxValueCeil = 1.0f;
	private final float minHueFloor = 0f;
	private final float maxHueCeil = 360f;
	private final float minHueOffset = 0f;
	private final float hueSpanLimit = 10f;
	private float satMargin;
	private float valueCenter;
	private float margin;
	private final float strength;
	private float[] minHsv;
	private float[] maxHsv;
	
	public HsvRange(int _strength) {
		// The percentage becomes a fraction: 50 gives 0.5, so margin is 0.25.
		strength = _strength / 100f;
		valueCenter = 50f;
		margin = minValueFloor + (.5f * strength);
		satMargin = .2f;
    }
	
	private void computeRange(int pixel) {
		float hue;
		float sat;
		float value;
		float[] hsv = new float[3];
		Color.colorToHSV(pixel, hsv);
		hue = hsv[0];
		sat = hsv[1];
		value = hsv[2];
		 
		float hueDelta;
		float myMinSat;
		float myMaxSat;
		float strength = this.strength;
		AppLog.debug("pixel h=" + hue + ", s=" + sat + ", v=" + value);
		
		// sat
		if (sat < 0.2) {
			if (sat < 0.06) {
				myMinSat = 0;
				myMaxSat = sat + (.06f);
				// A near-grey color carries little hue, so the whole 0..360 span is allowed; sat
				// 0.03 gives saturation 0..0.09.
				hueDelta = 360f;
			}
			else {
				myMinSat = sat - (.05f);
				myMaxSat = sat + (.05f);
				hueDelta = 40f;
			}
		}
		else {
			// For example, sat 0.5 gives saturation 0.3..0.7 with hue ±20.
			myMinSat = sat - (.2f);
			myMaxSat = sat + (.2f);
			hueDelta = 20f;
		}

		// create array
		minHsv = new float[3];
		// Hue is clamped, not wrapped: hue 10 with delta 20 gives 0..30, which leaves reds near
		// 360 outside the range.
		minHsv[0] = Math.max(minHueFloor, hue - hueDelta);
		minHsv[1] = Math.max(0f, myMinSat);
		minHsv[2] = Math.max(0f, value - .15f);
		
		maxHsv = new float[3];
		maxHsv[0] = Math.min(maxHueCeil, hue + hueDelta);
		maxHsv[1] = Math.min(1.0f, myMaxSat);
		maxHsv[2] = Math.min(1.0f, value + .15f);
		
		AppLog.debug("myMinHsv=" + Arrays.toString(minHsv));
		AppLog.debug("myMaxHsv=" + Arrays.toString(maxHsv));
		
	}
	
	public void setColor(int pixel) {		
		computeRange(pixel);
	}

	public float[] getMaxHsv() {
		return maxHsv;
	}

	public float[] getMinHsv() {
		return minHsv;
	}



}
