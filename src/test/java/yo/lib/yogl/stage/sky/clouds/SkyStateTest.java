/*
 * Checks three inputs to what the sky draws: the cloud count of a classic cloud field for a
 * density and the density it blends to, the horizon band's cover for a cloudiness name, and the
 * new-year window for a date.
 */
package yo.lib.yogl.stage.sky.clouds;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import app.thread.HandlerThreadController;
import yo.lib.yogl.stage.landscape.monitors.NewYearMonitor;
import yo.lib.yogl.stage.sky.clouds.classicCloudField.ClassicCloudField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the sky shows for the weather and the date: as many clouds as the cloudiness asks for,
 * blending to the coming cloudiness, a horizon band the higher the cloudier, and new-year
 * garlands only around the new year.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyStateTest {

	@Test
	public void cloudsFollowCloudinessAndBlendToTheNext() {
		new HandlerThreadController(new Handler(Looper.getMainLooper()));
		ClassicCloudField field = new ClassicCloudField(null, "cloud", 5);
		field.setSize(800, 400);
		field.setDensity(0.75f); // partly cloudy
		// apply recomputes the count from the densities set so far. The asserted counts fit 8
		// clouds per unit of density on this 800 by 400 field, so 0.75 gives 6.
		field.apply();
		assertEquals(6, field.getCloudCount());

		field.setNextDensity(1.5f); // mostly cloudy next
		// Halfway from 0.75 to 1.5 is 1.125, and 1.125 times 8 is the asserted 9.
		field.setTransitionPhase(0.5f);
		field.apply();
		assertEquals(9, field.getCloudCount());

		// The phase stays at 0.5, both densities are set to zero, and the count falls to 0.
		field.setDensity(0);
		field.setNextDensity(0);
		field.apply();
		assertEquals(0, field.getCloudCount());
	}

	@Test
	public void horizonBandGrowsWithCloudiness() {
		assertEquals(0, HorizonCloudsBox.findCover("clear"), 0);
		assertTrue(HorizonCloudsBox.findCover("fair") < HorizonCloudsBox.findCover("mostlyCloudy"));
		assertEquals(1, HorizonCloudsBox.findCover("overcast"), 0);
	}

	/**
	 * clear() first zeroes every field, so seconds and milliseconds are 0. Noon UTC keeps the same
	 * date in any zone within twelve hours of UTC. The month is the zero-based Calendar constant.
	 */
	private static long day(int year, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month, dayOfMonth, 12, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void garlandsOnlyAroundNewYear() {
		// The asserted edges put the window from 20 December through 10 January, with both days
		// included.
		assertTrue(NewYearMonitor.isNewYearTime(day(2026, Calendar.DECEMBER, 20)));
		assertTrue(NewYearMonitor.isNewYearTime(day(2027, Calendar.JANUARY, 10)));
		assertFalse(NewYearMonitor.isNewYearTime(day(2027, Calendar.JANUARY, 11)));
		assertFalse(NewYearMonitor.isNewYearTime(day(2026, Calendar.DECEMBER, 19)));
	}
}
