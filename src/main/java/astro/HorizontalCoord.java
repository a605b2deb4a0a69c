/*
 * Mutable pair of sky angles whose fields are public and unchecked, so callers must keep them in
 * range themselves.
 */
package astro;

/**
 * Position of a body in the local sky, in degrees: azimuth clockwise from north (0 to 360),
 * altitude above the horizon (negative below it).
 */
public class HorizontalCoord
{
	public double azimuth;
	public double altitude;

	public HorizontalCoord(double azimuth, double altitude)
	{
		this.azimuth = azimuth;
		this.altitude = altitude;
	}
}
