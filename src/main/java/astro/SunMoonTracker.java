/*
 * Tracks Sun and Moon for a stored time: setTime loads the clock, then compute runs each body from
 * ecliptic to equatorial to horizontal coordinates and fills one shared BodyStatus, returned on
 * every call. Illumination comes from the two longitudes each call, while waxing and position
 * angle are computed once per day.
 */
package astro;

import com.crashlytics.android.Crashlytics;

public class SunMoonTracker
{
	private JulianDate clock = new JulianDate(0L);

	public BodyStatus result = new BodyStatus();
	private boolean angleComputed = false;
	private int lastDay;
	private EclipticCoord sunEcliptic = new EclipticCoord(0.0D, 0.0D);
	private EquatorialCoord sunEquatorial = new EquatorialCoord(0.0D, 0.0D);
	private HorizontalCoord sunHorizontal = new HorizontalCoord(0.0D, 0.0D);
	private boolean waxing;
	private double positionAngle;

	// Moon illumination one day after the current time
	private double illuminationAt(GeoLocation loc)
	{
		// Clear before shifting the day so the day number is recomputed; a day past month end
		// still works, since the formula adds dayOfMonth linearly.
		this.clock.clearCache();
		this.clock.dayOfMonth += 1.0D;
		double jd = this.clock.getJulianDay();

		EclipticCoord sp = new EclipticCoord(0.0D, 0.0D);
		Ephemeris.setSunPosition(jd, sp);
		EclipticCoord ep = new EclipticCoord(0.0D, 0.0D);
		Ephemeris.setMoonPosition(jd, ep);
		double sun_lon = sp.longitude;

		double moon_lon = ep.longitude;

		// Equals (1 - cos(elongation))/2: 0 when longitudes match, 1 when they are π apart.
		double illum = (Math.cos(Math.PI - (sun_lon - moon_lon)) + 1.0D) / 2.0D;
		// Restore the day and drop the shifted cache so compute sees the current time again.
		this.clock.dayOfMonth -= 1.0D;
		this.clock.clearCache();
		return illum;
	}

	public void setTime(long gmt)
	{
		// A zero time is logged and ignored, keeping the previous time.
		if (gmt == 0L) {
			Crashlytics.logException(new IllegalStateException("gmt is NaN, skipped"));
			return;
		}
		this.clock.setTime(gmt);
		// A new day forces waxing and position angle to be recomputed on the next compute.
		if (this.lastDay != this.clock.dayIndex) {
			this.lastDay = this.clock.dayIndex;
			this.angleComputed = false;
			this.positionAngle = Double.NaN;
		}
	}

	public BodyStatus compute(GeoLocation loc) {
		double jd = this.clock.getJulianDay();

		Ephemeris.setSunPosition(jd, this.sunEcliptic);
		double sun_lon = this.sunEcliptic.longitude;

		this.sunEcliptic.toEquatorial(this.sunEquatorial);


		this.sunEquatorial.toHorizontal(loc, jd, this.sunHorizontal);

		this.result.sunCoord.azimuth = this.sunHorizontal.azimuth;
		this.result.sunCoord.altitude = this.sunHorizontal.altitude;

		double sun_rightAscension = this.sunEquatorial.rightAscension;
		double sun_declination = this.sunEquatorial.declination;

		// The Sun's scratch objects are reused for the Moon, so the Sun's right ascension and
		// declination must be saved first.
		Ephemeris.setMoonPosition(jd, this.sunEcliptic);
		double moon_lon = this.sunEcliptic.longitude;
		this.sunEcliptic.toEquatorial(this.sunEquatorial);

		this.sunEquatorial.toHorizontal(loc, jd, this.sunHorizontal);

		this.result.moonCoord.azimuth = this.sunHorizontal.azimuth;
		this.result.moonCoord.altitude = this.sunHorizontal.altitude;

		double moon_rightAscension = this.sunEquatorial.rightAscension;
		double moon_declination = this.sunEquatorial.declination;


		double illum = (Math.cos(Math.PI - (sun_lon - moon_lon)) + 1.0D) / 2.0D;
		if (!this.angleComputed) {
			this.angleComputed = true;
			// Waxing when illumination one day later is greater.
			this.waxing = (illuminationAt(loc) > illum);
		}
		if (Double.isNaN(this.positionAngle)) {
			// Position angle from the two equatorial positions, in degrees within ±180.
			double y = Math.sin(sun_rightAscension - moon_rightAscension) * Math.cos(sun_declination);
			double x = Math.sin(sun_declination) * Math.cos(moon_declination) - Math.cos(sun_declination) * Math.sin(moon_declination) * Math.cos(moon_rightAscension - sun_rightAscension);

			this.positionAngle = (Math.atan2(y, x) / Math.PI * 180.0D);
		}
		this.result.illumination = illum;
		this.result.waxing = this.waxing;
		this.result.positionAngle = this.positionAngle;
		return this.result;
	}

	/**
	 * Uses fresh objects so it leaves compute's scratch and result untouched.
	 */
	public HorizontalCoord sunHorizontalAt(GeoLocation loc) {
		double jd = this.clock.getJulianDay();
		EclipticCoord sp = new EclipticCoord(0.0D, 0.0D);


		Ephemeris.setSunPosition(jd, sp);

		EquatorialCoord eq = new EquatorialCoord(0.0D, 0.0D);

		sp.toEquatorial(eq);


		HorizontalCoord p = new HorizontalCoord(0.0D, 0.0D);

		eq.toHorizontal(loc, jd, p);

		return p;
	}
}
