/*
 * Holds a fixed latitude and longitude pair; no range checks are made, so callers must pass valid
 * degrees.
 */
package astro;

/**
 * A place on Earth: latitude and longitude in degrees, north and east positive.
 */
public class GeoLocation
{
	private final double latitude;
	private final double longitude;

	public GeoLocation(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	@Override
	public String toString()
	{
		// Uses Java's default double formatting, e.g. "55.75, 37.62".
		return latitude + ", " + longitude;
	}
}
