/*
 * Static helpers for degree–radian conversion, fractional parts and an azimuth-under-180 test.
 */
package astro;

public class AngleMath {
	public static boolean isEastHalf(HorizontalCoord hp)
	{
		return hp.azimuth < 180.0D;
	}

	public static double fractionalPart(double value) {
		// The cast truncates toward zero, so -1.25 gives -0.25.
		return value - (int)value;
	}
	public static double toDegrees(double angle) {
		return angle * 180.0D / Math.PI;
	}
	public static double toRadians (double value) { return value * Math.PI / 180.0D; }
}
