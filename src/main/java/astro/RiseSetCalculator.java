package astro;

import java.util.Calendar;

import rs.lib.time.CalendarUtil;

/**
 * Finds when the Sun or Moon crosses an event's target altitude during one local day: the
 * constructor samples the sine of altitude hourly, fits a parabola through each run of three
 * samples and keeps roots inside the window. Times are hours from local midnight; getters give
 * text, milliseconds or none.
 */
public class RiseSetCalculator
{
	private double riseTime;
	private double setTime;
	private boolean hasRise;
	private boolean hasSet;

	public RiseSetCalculator(GeoLocation loc, long gmt, double tzHours, String eventId)
	{
		double jd = new JulianDate(gmt).getJulianDay();


		double geoLatRadians = AngleMath.toRadians(loc.getLatitude());
		double geoLongRadians = AngleMath.toRadians(loc.getLongitude());

		double clat = Math.cos(geoLatRadians);
		double slat = Math.sin(geoLatRadians);

		double h_trgt = EventAltitudes.sinAltitude(eventId);


		double tzDays = tzHours / 24.0D;
		// Start of the local day in universal days: with tzHours 2 and jd 51544.9,
		// floor(51544.983)=51544, so jd0=51543.917.
		double jd0 = Math.floor(jd + tzDays) - tzDays;
		double h1 = altitudeAt(eventId, jd0, 0, geoLongRadians, clat, slat) - h_trgt;

		double tr = 0.0D;double ts = 0.0D;

		this.hasRise = false;
		this.hasSet = false;

		// Fits a parabola through three hourly altitudes and looks for its roots
		for (int i = 1; 
				i != 25; i += 2) {
			double h2 = altitudeAt(eventId, jd0, i, geoLongRadians, clat, slat) - h_trgt;
			double h3 = altitudeAt(eventId, jd0, i + 1, geoLongRadians, clat, slat) - h_trgt;

			// Parabola through values at x=-1,0,1; xe and ye are its vertex, dis its discriminant.
			double a = 0.5D * (h3 + h1) - h2;
			double b = 0.5D * (h3 - h1);
			double xe = -b / (2.0D * a);
			double ye = (a * xe + b) * xe + h2;
			double dis = b * b - 4.0D * a * h2;
			int nz = 0;
			if (dis >= 0.0D) {
				double dx = 0.5D * Math.sqrt(dis) / Math.abs(a);
				tr = xe - dx;
				ts = xe + dx;
				if (Math.abs(tr) <= 1.0D) {
					nz++;
				}
				if (Math.abs(ts) <= 1.0D) {
					nz++;
				}

				// Makes tr hold the single in-window root when only ts lies inside.
				if (tr < -1.0D) {
					tr = ts;
				}
			}

			if (nz == 1) {
				// One crossing: a value below target at the window start means the body rises.
				if (h1 < 0.0D) {
					this.riseTime = (tr + i);
					this.hasRise = true;
				} else {
					this.setTime = (tr + i);
					this.hasSet = true;
				}

			}

			if (nz == 2) {
				// A vertex below target means the curve dips then climbs, so the earlier root is
				// the set.
				if (ye < 0.0D) {
					this.riseTime = (ts + i);
					this.setTime = (tr + i);
				} else {
					this.riseTime = (tr + i);
					this.setTime = (ts + i);
				}
				this.hasRise = true;
				this.hasSet = true;
			}
			h1 = h3;
			// Stops once both are found; otherwise a later window overwrites an earlier time.
			if ((this.hasRise) && (this.hasSet)) {
				break;
			}
		}
	}

	// Sine of the body's altitude i hours after jd0
	private double altitudeAt(String eventId, double jd0, int i, double geoLongRadians, double clat, double slat)
	{
		double jd = jd0 + i / 24.0D;

		EclipticCoord eclp = new EclipticCoord(0.0D, 0.0D);
		if ("moonRiseSet".equals(eventId)) {
			Ephemeris.setMoonPosition(jd, eclp);
		}
		else {
			Ephemeris.setSunPosition(jd, eclp);
		}

		EquatorialCoord sp = new EquatorialCoord(0.0D, 0.0D);
		eclp.toEquatorial(sp);

		double sha = sp.rightAscension;
		double sdecl = sp.declination;

		double gmst = JulianDate.siderealAngle(jd);
		double mst = gmst + geoLongRadians;
		double ha = mst - sha;

		// Sine of altitude from latitude, declination and hour angle, compared directly with the
		// sine targets.
		return slat * Math.sin(sdecl) + clat * Math.cos(sdecl) * Math.cos(ha);
	}

	public double getRiseTime() {
		return this.riseTime;
	}
	public String getRiseText() {
		return this.hasRise ? formatHours(this.riseTime) : "none";
	}
	public long getRiseMillis() {
		return this.hasRise ? hoursToMillis(this.riseTime) : 0L;
	}
	public double getSetTime() {
		return this.setTime;
	}
	public String getSetText() {
		return this.hasSet ? formatHours(this.setTime) : "none";
	}
	public long getSetMillis() {
		return this.hasSet ? hoursToMillis(this.setTime) : 0L;
	}

	@Override
	public String toString() {
		return "rise  " + getRiseText() + "\n" + "set  " + getSetText();
	}

	private static String formatHours(double hours)
	{
		// Rounds to the nearest minute, and the 1e-5 keeps exact minutes from truncating one low;
		// 381 minutes is 6.35 h and prints "06 21".
		double h = Math.abs(Math.floor(hours * 60.0D + 0.5D) / 60.0D + 1.0E-5D);
		int i = (int)h;
		int j = (int)((h - i) * 60.0D);
		return (i < 10 ? "0" + i : "" + i) + " " + (j < 10 ? "0" + j : "" + j);
	}

	private static long hoursToMillis(double hours) {
		double x = Math.abs(Math.floor(hours * 60.0D + 0.5D) / 60.0D + 1.0E-5D);
		int hours_ = (int)x;
		int minutes = (int)((x - hours_) * 60.0D);

		// clear() resets all fields, so only the hour and minute set here differ from the
		// calendar's cleared defaults.
		Calendar cal = CalendarUtil.createCalendar();
		cal.clear();
		cal.set(Calendar.HOUR, hours_);
		cal.set(Calendar.MINUTE, minutes);
		return cal.getTimeInMillis();
	}
}
