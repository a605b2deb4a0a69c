/*
 * Holds an ecliptic latitude and longitude in radians and rotates them about the x axis by a fixed
 * angle (cosine 0.917482062, sine 0.3977771559) to get right ascension and declination, written
 * into a caller-supplied object.
 */
package astro;

public class EclipticCoord
{
	public double latitude;
	public double longitude;

	public EclipticCoord(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public EquatorialCoord toEquatorial(EquatorialCoord ec)
	{
		double ra;
		double dec;
		// With zero latitude the general branch's z terms drop out, so this shortcut gives the
		// same result.
		if (this.latitude == 0.0D)
		{
			double sinLat = Math.cos(this.longitude);
			double s = Math.sin(this.longitude);
			double x = 0.917482062D * s;
			ra = Math.atan2(x, sinLat);
			// atan2 returns -π..π; adding 2π keeps right ascension in [0, 2π).
			if (ra < 0.0D) {
				ra += 2.0D * Math.PI;
			}
			dec = Math.atan2(0.3977771559D * s, Math.sqrt(sinLat * sinLat + x * x));
		} else {
			double cosLat = Math.cos(this.latitude);
			double sinLat = cosLat * Math.cos(this.longitude);
			double s = cosLat * Math.sin(this.longitude);
			double z = Math.sin(this.latitude);
			double x = s * 0.917482062D - z * 0.3977771559D;

			ra = Math.atan2(x, sinLat);
			if (ra < 0.0D) {
				ra += 2.0D * Math.PI;
			}
			double y = s * 0.3977771559D + z * 0.917482062D;
			double i = Math.sqrt(sinLat * sinLat + x * x);

			dec = Math.atan2(y, i);
		}

		ec.rightAscension = ra;
		ec.declination = dec;
		return ec;
	}
}
