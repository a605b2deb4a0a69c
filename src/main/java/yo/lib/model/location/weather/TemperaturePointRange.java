/*
 * Built empty or from two points and grown one reading at a time with expand(); toLocalTime() then
 * shifts both ends.
 */
package yo.lib.model.location.weather;

import rs.lib.time.TemperaturePoint;
import rs.lib.time.TimeUtil;

/**
 * Lowest and highest temperature over a time span, each with the time it occurs. Both ends are
 * null until a value is added.
 */
public class TemperaturePointRange {
	public TemperaturePoint min;
	public TemperaturePoint max;

	public TemperaturePointRange(TemperaturePoint min, TemperaturePoint max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Widens the range to take in the given temperature; NaN is ignored. On a tie the earlier
	 * point is kept.
	 */
	public void expand(long time, float value) {
		if (Float.isNaN(value)) return;
		// Strict comparisons keep the stored point on equal values; from empty, expand(t1, 5) sets
		// both ends, then expand(t2, 3) replaces only min.
		if (min == null || value < min.value) min = new TemperaturePoint(time, value);
		if (max == null || value > max.value) max = new TemperaturePoint(time, value);
	}

	/**
	 * Moves both times from GMT to local time of the given zone (hours).
	 */
	public void toLocalTime(float timeZone) {
		// Points are replaced rather than changed, and each call shifts again, so calling it twice
		// moves the times twice.
		if (min != null) min = new TemperaturePoint(TimeUtil.gmtToLocal(min.time, timeZone), min.value);
		if (max != null) max = new TemperaturePoint(TimeUtil.gmtToLocal(max.time, timeZone), max.value);
	}

	@Override
	public String toString() {
		return "min=" + (min == null ? "null" : min.value + " at " + min.time) + ", max=" + (max == null ? "null" : max.value + " at " + max.time);
	}
}
