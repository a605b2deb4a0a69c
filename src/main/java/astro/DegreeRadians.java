package astro;

public class DegreeRadians {
	/**
	 * Same conversion as AngleMath.toRadians; EventAltitudes calls this one.
	 */
	public static double toRadians (double degrees) { return degrees * 3.141592653589793D / 180.0D; }
}
