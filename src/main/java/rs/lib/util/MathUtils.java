/*
 * Numeric helpers for truncation, fixed-locale formatting and rounding, clamped linear
 * interpolation and range tests that may wrap around.
 */
package rs.lib.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class MathUtils {

	/**
	Truncates decimal number towards zero value.
	*/
	public static double truncate(double n) {
		if (n < 0) return Math.ceil(n);
		return Math.floor(n);
	}

	public static DecimalFormat decimalFormat;
	static {
		decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
		// The US locale keeps '.' as the separator; with up to two decimals, 3.14159 gives "3.14"
		// and 2 gives "2".
		decimalFormat.applyPattern("0.##");
	}

	public static String roundTo(float n, int f) {
		if(f == 0) return "" + Math.round(n);
		float factor = (float)Math.pow(10, f);
		// Rounding is done on the scaled value: 3.14159 with f = 2 gives 314 / 100f = 3.14.
		return "" + Math.round(n * factor) / factor;
	}
	
	
	
	public static float interpolate(float x, float x0, float x1, float y0, float y1) {
		float res;
		// Comparing against (x0 < x1) lets the clamp work for descending ranges too: x0 = 0, x1 =
		// 10, y0 = 0, y1 = 100 gives 50 at x = 5, 0 below 0 and 100 above 10.
		boolean outside = (x < x0) == (x0 < x1);
		if(outside)
			res = y0;
		else {
			outside = (x > x1) == (x0 < x1);
			if(outside)
				res = y1;
			else {
				float y = y0 + (y1 - y0) * (x - x0) / (x1 - x0);
				res = y;
			}
		}
		
		return res;
	};
	
	public static float interpolateCyclic(float x, float a0, float a1, float b0, float b1, float start, float end) {
		float res;
		if(x < a1)
			res = interpolate(x, a0, a1, start, end);
		else
			res = interpolate(x, b0, b1, end, start);
		
		return res;
	}
	
	public static boolean isInRange(float min, float max, float testValue, boolean modulo) {
		if(modulo) { float t = min; min = max; max = t; }
		boolean res = true;
		// If min > max the range wraps: min 22, max 6 holds 23 and 3; both bounds are exclusive.
		if(min < max)
			res = testValue > min && testValue < max;
		else
			res = testValue > min || testValue < max;
		return res;
	};
	
	public static float fractionalPart(float n)
	{
		return n - (int)n;
	}

	
	
}
