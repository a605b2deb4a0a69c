/*
 * Converts right ascension and declination in radians into azimuth and altitude in degrees for an
 * observer, using the Greenwich sidereal angle from JulianDate plus the observer's longitude; the
 * result goes into the passed HorizontalCoord, which is returned.
 */
package astro;

public class EquatorialCoord
{
	public double rightAscension;
	public double declination;

	public EquatorialCoord(double rightAscension, double declination)
	{
		this.rightAscension = rightAscension;
		this.declination = declination;
	}

	// Azimuth and altitude in degrees for the given location and time
	public HorizontalCoord toHorizontal(GeoLocation loc, double jd, HorizontalCoord hp)
	{
		double gmst = JulianDate.siderealAngle(jd);

		double geoLatRadians = AngleMath.toRadians(loc.getLatitude());
		double geoLongRadians = AngleMath.toRadians(loc.getLongitude());

		double clat = Math.cos(geoLatRadians);
		double slat = Math.sin(geoLatRadians);

		// Local sidereal angle; a positive longitude is added, so it increases the angle.
		double mst = gmst + geoLongRadians;

		double gha = mst - rightAscension;

		double cdec = Math.cos(declination);
		double x = Math.cos(gha) * cdec;
		double y = Math.sin(gha) * cdec;
		double sdec = Math.sin(declination);
		double z = x * slat - sdec * clat;

		double rawAzimuth = Math.atan2(y, z);
		double azimuth;
		if (rawAzimuth > Math.PI)
			azimuth = rawAzimuth - Math.PI;
		else {
			azimuth = rawAzimuth + Math.PI;
		}

		// Altitude is atan2 of the vertical component over the horizontal length, so it lies
		// within ±90°.
		double altitude = Math.atan2(x * clat + sdec * slat, Math.sqrt(z * z + y * y));


		hp.azimuth = AngleMath.toDegrees(azimuth);
		hp.altitude = AngleMath.toDegrees(altitude);
		return hp;
	}
}
