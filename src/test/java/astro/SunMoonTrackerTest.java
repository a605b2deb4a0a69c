/*
 * Checks SunMoonTracker positions and RiseSetCalculator times against known sky facts for two
 * places near the June solstice. The tracker takes a time in epoch milliseconds through setTime.
 * It then answers horizontal coordinates per location, or a BodyStatus holding both bodies and the
 * Moon's illumination.
 */
package astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;

import org.junit.Test;

/**
 * Day and night for a place and time: the Sun's and the Moon's position over Oxford and Sydney
 * around the June solstice of 2024 (full moon on 22 June).
 */
public class SunMoonTrackerTest {
	/**
	 * Latitude first, then longitude; west longitudes are negative, as Oxford's is.
	 */
	private static final GeoLocation OXFORD = new GeoLocation(51.75, -1.26);
	private static final GeoLocation SYDNEY = new GeoLocation(-33.87, 151.21);

	/**
	 * Parses an ISO-8601 instant with a Z suffix into epoch milliseconds, UTC.
	 */
	private static long gmt(String text) {
		return Instant.parse(text).toEpochMilli();
	}

	@Test
	public void sunIsHighAndSouthAtNoonInOxford() {
		SunMoonTracker tracker = new SunMoonTracker();
		tracker.setTime(gmt("2024-06-21T12:00:00Z"));
		HorizontalCoord sun = tracker.sunHorizontalAt(OXFORD);
		// 90 - latitude + declination of the solstice
		assertEquals(90 - 51.75 + 23.44, sun.altitude, 1.0);
		// 180 is due south. The Sydney test below puts north near 0/360, so azimuth runs from
		// north.
		assertEquals(180, sun.azimuth, 5.0);
	}

	@Test
	public void nightInOxfordIsDayInSydney() {
		SunMoonTracker tracker = new SunMoonTracker();
		tracker.setTime(gmt("2024-06-21T02:00:00Z"));
		assertTrue(tracker.sunHorizontalAt(OXFORD).altitude < 0);
		HorizontalCoord sydneySun = tracker.sunHorizontalAt(SYDNEY);
		assertTrue(sydneySun.altitude > 25);
		// noon in the southern hemisphere: the Sun stands in the north
		assertTrue(sydneySun.azimuth > 340 || sydneySun.azimuth < 20);
	}

	@Test
	public void moonIsFullAndUpAtMidnight() {
		SunMoonTracker tracker = new SunMoonTracker();
		tracker.setTime(gmt("2024-06-22T00:30:00Z"));
		BodyStatus status = tracker.compute(OXFORD);
		assertTrue(status.sunCoord.altitude < 0);
		assertTrue(status.moonCoord.altitude > 0);
		assertTrue(status.illumination > 0.98);
	}

	@Test
	public void sunRisesAndSetsAtLocalSummerTimes() {
		RiseSetCalculator day = new RiseSetCalculator(OXFORD, gmt("2024-06-21T12:00:00Z"), 1, EventAltitudes.sunRiseSetEvent);
		// about 04:45 and 21:28 British summer time
		assertEquals(4.75, day.getRiseTime(), 0.1);
		assertEquals(21.45, day.getSetTime(), 0.1);
	}
}
