/*
 * Reads fixed JSON answers into CurrentWeatherModel and ForecastWeatherModel. It also checks
 * WeatherCacheEntity's updated and expired rules by moving the last successful download back from
 * the current time. CURRENT and FORECAST are the answer bodies, interval() builds one forecast
 * interval, and gmt() turns ISO-8601 UTC text into epoch milliseconds for comparison.
 */
package yo.lib.model.weather;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.List;

import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.ForecastWeatherModel;
import yo.lib.model.weather.model.MomentWeather;

/**
 * The weather server's answer read into current weather and a forecast, and when a cached answer
 * is out of date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherAnswerTest {
	/**
	 * All numbers are sent as strings, and the provider and station are sent as ids.
	 */
	private static final String CURRENT = "{\"temperature\":{\"value\":\"12.5\"},"
			+ "\"sky\":{\"clouds\":{\"value\":\"overcast\"},\"precipitation\":{\"mode\":\"rain\",\"intensity\":\"light\"}},"
			+ "\"wind\":{\"speed\":{\"value\":\"4.0\"},\"direction\":{\"value\":\"270\"}},"
			+ "\"humidity\":{\"value\":\"0.8\"},\"provider\":{\"id\":\"metar\"},\"station\":{\"id\":\"EGTK\"},"
			+ "\"updateTime\":{\"value\":\"2026-12-13T21:30:00Z\"}}";

	/**
	 * One interval with a start, a temperature and a fair, dry sky. extra is pasted raw inside the
	 * object, so it must be empty or begin with a comma.
	 */
	private static String interval(String start, String temperature, String extra) {
		return "{\"start\":\"" + start + "\",\"temperature\":{\"value\":\"" + temperature + "\"},"
				+ "\"sky\":{\"clouds\":{\"value\":\"fair\"},\"precipitation\":{\"mode\":\"no\"}}" + extra + "}";
	}

	/**
	 * Three intervals three hours apart. Only the last one carries its own finish, and that finish
	 * equals the list's finish.
	 */
	private static final String FORECAST = "{\"provider\":{\"id\":\"yrno\"},"
			+ "\"intervals\":{\"finish\":\"2026-12-14T19:00:00Z\",\"interval\":["
			+ interval("2026-12-14T10:00:00Z", "3.0", "") + ","
			+ interval("2026-12-14T13:00:00Z", "6.5", "") + ","
			+ interval("2026-12-14T16:00:00Z", "4.0", ",\"finish\":\"2026-12-14T19:00:00Z\"") + "]}}";

	private static long gmt(String text) {
		// Instant.parse needs the zone suffix such as "Z" and throws DateTimeParseException on
		// other text.
		return Instant.parse(text).toEpochMilli();
	}

	@Test
	public void currentAnswerGivesTheWeatherNow() throws Exception {
		CurrentWeatherModel model = new CurrentWeatherModel();
		model.readJson(new JSONObject(CURRENT));
		MomentWeather weather = model.weather;
		assertTrue(weather.have);
		assertEquals(12.5f, weather.temperature.getValue(), 0.001f);
		assertEquals("overcast", weather.sky.clouds.getValue());
		// A precipitation mode of "rain" makes isRain true; the intensity is not checked.
		assertTrue(weather.sky.precipitation.isRain());
		assertEquals(0.8f, weather.humidity.getValue(), 0.001f);
		assertEquals("metar", weather.providerId);
		assertEquals("EGTK", weather.stationId);
		// observed at half past nine, not just on that day
		assertEquals(gmt("2026-12-13T21:30:00Z"), model.getUpdateTime());
	}

	@Test
	public void forecastAnswerGivesChainedIntervals() throws Exception {
		ForecastWeatherModel model = new ForecastWeatherModel();
		model.readJson(new JSONObject(FORECAST));
		List<WeatherPoint> points = model.points;
		// One point per interval, in the order they were sent.
		assertEquals(3, points.size());
		assertEquals("yrno", model.providerId);
		WeatherPoint first = points.get(0);
		assertEquals(gmt("2026-12-14T10:00:00Z"), first.getStart());
		// each interval ends where the next starts, the last one at "finish"
		assertEquals(points.get(1).getStart(), first.getEnd());
		assertSame(points.get(1), first.getNext());
		assertEquals(gmt("2026-12-14T19:00:00Z"), points.get(2).getEnd());
		// The middle interval keeps its own temperature of 6.5.
		assertEquals(6.5f, points.get(1).getWeather().temperature.getValue(), 0.001f);
		// The list-level finish is kept on the model as well.
		assertEquals(gmt("2026-12-14T19:00:00Z"), model.finish);
	}

	@Test
	public void cachedWeatherGoesOutOfDate() {
		long now = System.currentTimeMillis();
		// Arguments are the place id, the request kind and the provider id.
		WeatherCacheEntity current = new WeatherCacheEntity("gn:2640729", WeatherRequest.CURRENT, "metar");
		WeatherCacheEntity forecast = new WeatherCacheEntity("gn:2640729", WeatherRequest.FORECAST, "yrno");
		// never downloaded: out of date and expired
		assertFalse(current.isUpdated());
		assertTrue(current.isExpired());

		// the server allowed 30 minutes (plus 65 s of HTTP cache)
		current.setExpireAgeSec(1800);
		// 20 minutes is within the 1800 s allowed, so the entry is updated and not expired.
		current.setSuccessfulDownloadTime(now - 20 * 60 * 1000L);
		assertTrue(current.isUpdated());
		assertFalse(current.isExpired());
		// 40 minutes is past 1800 s + 65 s = 1865 s, about 31 minutes, so the entry is no longer
		// updated.
		current.setSuccessfulDownloadTime(now - 40 * 60 * 1000L);
		assertFalse(current.isUpdated());

		// after two hours current weather is expired, a forecast lasts eight
		current.setSuccessfulDownloadTime(now - 2 * 3600 * 1000L);
		forecast.setSuccessfulDownloadTime(now - 2 * 3600 * 1000L);
		// Current weather is expired at two hours.
		assertTrue(current.isExpired());
		// The same two hours leave the forecast valid; no expire age was set on it.
		assertFalse(forecast.isExpired());
		forecast.setSuccessfulDownloadTime(now - 9 * 3600 * 1000L);
		// Nine hours is past the forecast's eight.
		assertTrue(forecast.isExpired());
	}
}
