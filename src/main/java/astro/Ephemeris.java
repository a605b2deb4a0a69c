/*
 * Low-precision trigonometric series give the Sun's and Moon's ecliptic coordinates for a day
 * count, measured in centuries from day 51544.5; the set methods write radians into the passed
 * object and return it so callers can reuse one instance.
 */
package astro;

public class Ephemeris
{
	// Low-precision ecliptic longitude of the Sun in radians; jd is days since MJD 0
	public static double sunLongitude(double jd)
	{
		double lsp = 6191.2D;

		double plx = 6893.0D;

		double plp = 72.0D;

		// Centuries since day 51544.5: jd 51544.5 gives 0, jd 88069.5 gives 1.
		double psi = (jd - 51544.5D) / 36525.0D;

		// The series yields turns; fractionalPart keeps the fraction of a turn and 2π converts it
		// to radians, so 0.25 turn becomes π/2.
		double slp = AngleMath.fractionalPart(0.993133D + 99.997361D * psi) * 2.0D * Math.PI;
		double sln = slp / (2.0D * Math.PI) + 0.78594530000000004D;
		double s = Math.sin(slp);
		double s2 = Math.sin(2.0D * slp);

		// Correction in arcseconds: 1296000 arcseconds make one turn, so dividing adds it to sln,
		// which is in turns.
		double vearth = plx * s + plp * s2 + lsp * psi;

		return AngleMath.fractionalPart(sln + vearth / 1296000.0D) * 2.0D * Math.PI;
	}

	public static EclipticCoord setSunPosition(double jd, EclipticCoord sp)
	{
		// The Sun is placed exactly on the ecliptic, which lets toEquatorial take its
		// zero-latitude branch.
		sp.latitude = 0.0D;
		sp.longitude = sunLongitude(jd);
		return sp;
	}

	// Low-precision ecliptic latitude and longitude of the Moon in radians
	public static EclipticCoord setMoonPosition(double jd, EclipticCoord mp)
	{
		double psi = (jd - 51544.5D) / 36525.0D;

		double elp0 = AngleMath.fractionalPart(0.606433D + 1336.8552249999999D * psi);

		double lmp0 = AngleMath.fractionalPart(0.374897D + 1325.55241D * psi);
		double lmp0_pi = lmp0 * 2.0D * Math.PI;
		double lmp0_pi_2 = 2.0D * lmp0_pi;

		double lsp0 = AngleMath.fractionalPart(0.993133D + 99.997361D * psi);
		double lsp0_pi = lsp0 * 2.0D * Math.PI;

		double elp_elp0 = AngleMath.fractionalPart(0.827361D + 1236.8530859999999D * psi);
		double elp_elp0_pi = elp_elp0 * 2.0D * Math.PI;

		double flp_flp0 = AngleMath.fractionalPart(0.259086D + 1342.2278250000001D * psi);
		double flp_flp0_pi = flp_flp0 * 2.0D * Math.PI;
		double flp_flp0_pi_2 = 2.0D * flp_flp0_pi;

		double sin_lsp0_pi = Math.sin(lsp0_pi);

		double sin_lmp0_pi = Math.sin(lmp0_pi);
		double sin_lmp0_pi_2 = Math.sin(lmp0_pi_2);
		double sin_flp_flp0_pi_2 = Math.sin(flp_flp0_pi_2);
		double sin_elp_elp0_pi = Math.sin(elp_elp0_pi);

		double vlong = elp_elp0_pi * 2.0D;
		// Periodic longitude terms in arcseconds, summed before conversion.
		double flona = 22640.0D * sin_lmp0_pi - 4586.0D * Math.sin(lmp0_pi - vlong) + 2370.0D * Math.sin(vlong) + 769.0D * sin_lmp0_pi_2 - 668.0D * sin_lsp0_pi - 412.0D * sin_flp_flp0_pi_2 - 212.0D * Math.sin(lmp0_pi_2 - vlong) - 206.0D * Math.sin(lmp0_pi + lsp0_pi - vlong) + 192.0D * Math.sin(lmp0_pi + vlong) - 165.0D * Math.sin(lsp0_pi - vlong) - 125.0D * sin_elp_elp0_pi - 110.0D * Math.sin(lmp0_pi + lsp0_pi) + 148.0D * Math.sin(lmp0_pi - lsp0_pi) - 55.0D * Math.sin(flp_flp0_pi_2 - vlong);

		double fm2b = flp_flp0_pi - vlong;
		double flatl = -526.0D * Math.sin(fm2b) + 44.0D * Math.sin(lmp0_pi + fm2b) - 31.0D * Math.sin(fm2b - lmp0_pi) - 23.0D * Math.sin(lsp0_pi + fm2b) + 11.0D * Math.sin(fm2b - lsp0_pi) - 25.0D * Math.sin(flp_flp0_pi - lmp0_pi_2) + 21.0D * Math.sin(flp_flp0_pi - lmp0_pi);

		// 206264.8062 arcseconds make one radian, so the longitude correction is added to the
		// argument in radians.
		double fb = flp_flp0_pi + (flona + 412.0D * sin_flp_flp0_pi_2 + 541.0D * sin_lsp0_pi) / 206264.80620000001D;
		double fb_flatl = 18520.0D * Math.sin(fb) + flatl;

		double mooLat = fb_flatl / 206264.80620000001D;
		// Longitude wraps to one turn, while latitude stays unwrapped radians.
		double mooLon = AngleMath.fractionalPart(elp0 + flona / 1296000.0D) * 2.0D * Math.PI;

		mp.latitude = mooLat;
		mp.longitude = mooLon;
		return mp;
	}
}
