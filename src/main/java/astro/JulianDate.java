/*
 * Holds GMT calendar fields derived from a millisecond time and turns them into a day number,
 * cached until the time changes; also gives the sidereal angle for a day number. setTime skips all
 * work when the minute is unchanged and reloads the date fields only when the day index changes.
 */
package astro;

import rs.lib.time.TimeUtil;
import rs.lib.util.MathUtils;

public class JulianDate
{
	public double year = 0.0D;
	public double month = 0.0D;
	public double dayOfMonth = 0.0D;
	public double hour = 0.0D;
	public double minute = 0.0D;
	public double second = 0.0D;
	public int dayIndex;
	public int minuteIndex;
	/**
	 * Cache for getJulianDay; NaN means stale. Its initial value is 0.0, so until setTime or
	 * clearCache runs, getJulianDay returns 0.
	 */
	private double julianDay;

	public JulianDate(long gmt)
	{
		if (gmt != 0L) {
			setTime(gmt);
		}
	}
	public void setTime(long gmt) {
		int minuteIndex = (int)(gmt / 60000L);
		if (this.minuteIndex == minuteIndex)
			return;
		this.minuteIndex = minuteIndex;
		int dayIndex = (int)(gmt / TimeUtil.DAY_MS);
		if (this.dayIndex != dayIndex)
		{
			this.dayIndex = dayIndex;
			this.year = TimeUtil.getYear(gmt);
			this.month = (TimeUtil.getMonth(gmt) + 1);
			this.dayOfMonth = TimeUtil.getDayOfMonth(gmt);
		}
		// Seconds are dropped, so the day number has minute resolution.
		long dayMillisecond = gmt % TimeUtil.DAY_MS;
		this.hour = (dayMillisecond / TimeUtil.HOUR_MS);
		long hourMillis = (long)this.hour * TimeUtil.HOUR_MS;
		this.minute = ((int)((dayMillisecond - hourMillis) / 60000L));
		this.second = 0.0D;

		this.julianDay = Double.NaN;
	}

	public void clearCache() {
		this.julianDay = Double.NaN;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.year);
		sb.append("-");
		sb.append(this.month);
		sb.append("-");
		sb.append(this.dayOfMonth);
		sb.append(" ");
		sb.append(this.hour);
		sb.append(" ");
		sb.append(this.minute < 10.0D ? "0" : "");
		sb.append(this.minute);


		return sb.toString();
	}
	
	// Modified Julian Day of the stored date, cached until the time changes
	public double getJulianDay()
	{
		if (!Double.isNaN(this.julianDay)) {
			return this.julianDay;
		}
		double y = this.year;
		double m = this.month;
		// January and February are counted as months 13 and 14 of the previous year.
		if (this.month <= 2.0D)
		{
			y -= 1.0D;
			m += 12.0D;
		}
		// Example 2000-01-01 00:00: y=1999, m=13; 729635-679004=50631, plus 4-19+499=484, plus
		// 428, plus day 1 gives 51544.
		return this.julianDay = 365.0D * y - 679004.0D + (MathUtils.truncate(y / 400.0D) - MathUtils.truncate(y / 100.0D) + MathUtils.truncate(y / 4.0D)) + MathUtils.truncate((m + 1.0D) * 306001.0D / 10000.0D) + this.dayOfMonth + 
				(this.hour + this.minute / 60.0D) / 24.0D;
	}

	// Greenwich mean sidereal time in radians
	public static double siderealAngle(double jd) {
		double secondsPerDay = 86400.0D;

		double daysPerCentury = 36525.0D;

		double rseca = 1.0027379093D;

		double sec2000 = 8640184.812866D;


		double mean_at_midnight = 24110.54841D;

		double highestAccelerationTerm = 0.093104D;

		double nextAccelerationTerm = 6.2E-6D;


		double rweq = 7.27220521664304E-5D;
		double jd_midnight = Math.floor(jd);
		double days_per_centuries = (jd - 51544.5D) / daysPerCentury;
		double days_per_centuries_midnight = (jd_midnight - 51544.5D) / daysPerCentury;
		// Sidereal seconds: value at the preceding day boundary, plus elapsed seconds scaled by
		// rseca, plus slow century-squared terms.
		double universe_time = days_per_centuries_midnight * sec2000 + mean_at_midnight
				+ (jd - jd_midnight) * secondsPerDay * rseca
				+ (highestAccelerationTerm - nextAccelerationTerm * days_per_centuries) * days_per_centuries * days_per_centuries;
		universe_time = wrapToRange(universe_time, secondsPerDay);
		// rweq is 2π/86400, so 86400 seconds map to one full turn in radians.
		return rweq * universe_time;
	}
	private static double wrapToRange(double d, double upperBound) {
		return upperBound*(d/upperBound-MathUtils.truncate(d/upperBound));
	}
}
