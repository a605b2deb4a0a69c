package astro;

public class DegreeRadians {
	/**
	 * Same conversion as AngleMath.toRadians; EventAltitudes calls this one.
	 */
	public static double toRadians (double degrees) { return degrees * Math.PI / 180.0D; }
}
