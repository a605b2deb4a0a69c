/*
 * Blends between packed RGB keyframe values, which must be Integers, by passing time to
 * ColorUtil.interpolate as the blend factor, which is clamped to 0..1.
 */
package app.color;

import app.runtime.Interpolator2;
import app.runtime.KeyFrame;

public class ColorInterpolator extends Interpolator2 {
	public ColorInterpolator(KeyFrame[] keyFrames) {
		super(keyFrames);
	}

	@Override
	protected Object doInterpolate(float time, Object minValue, Object maxValue) {
		int min = (Integer)minValue;
		int max = (Integer)maxValue;
		return ColorUtil.interpolate(min, max, time);
	}
}
