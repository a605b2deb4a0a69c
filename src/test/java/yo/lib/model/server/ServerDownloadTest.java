/*
 * Runs the model's download tasks end to end under a plain Application, without the host app. The
 * chain is a name search, the chosen entry's details, the auto-updated current weather of a
 * Location, and a forecast whose points span ten days. The @Before step initializes App, locale,
 * IOExecutor, OptionsDatabase and YoServer in that order, and only then sets the stub's URL.
 */
package yo.lib.model.server;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.json.JsonDownloadTask;
import app.locale.RsLocale;
import app.runtime.App;
import app.task.composite.Task2;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.database.IOExecutor;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.weather.WeatherDownloadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.model.ForecastWeatherModel;
import yo.server.YoServerStub;

/**
 * A place searched by name, its details loaded and its weather downloaded through the model's
 * own tasks, from the loopback server replacement that YoServer's server URL points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerDownloadTest {

	@Before
	public void startServer() throws Exception {
		App.init(RuntimeEnvironment.application);
		RsLocale.setSystemLocale("en");
		RsLocale.setLocale("en");
		IOExecutor.init();
		// The null check keeps OptionsDatabase from being initialized twice when a later test runs
		// in the same process.
		if (OptionsDatabase.geti() == null) OptionsDatabase.init();
		YoServer.init();
		// Set after YoServer.init, so the instance that geti() returns gets the stub's URL.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private interface Condition {
		boolean met();
	}

	/**
	 * Polls every 10 ms for up to 20000 ms, idling the Robolectric main looper each round so
	 * main-thread callbacks can run. The final assert fails the test if the condition is still
	 * false at the deadline.
	 */
	private static void waitFor(Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.met() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.met());
	}

	/**
	 * Starts the task, waits until it finishes and fails with the task's error text unless it
	 * succeeded.
	 */
	private static void run(Task2 task) throws InterruptedException {
		task.start();
		waitFor(task::isFinished);
		assertTrue("error: " + task.getError(), task.isSuccess());
	}

	@Test
	public void searchPlaceLoadItsDetailsAndWeather() throws Exception {
		String url = LocationServer.geti().composeLocationSearchUrl(YoServer.geti().locationServerUrl, "Par", "en", 100, "full_search");
		JsonDownloadTask search = new JsonDownloadTask(url);
		run(search);
		JSONArray entries = search.getJsonArray();
		// The query "Par" must match exactly one entry.
		assertEquals(1, entries.length());
		JSONObject entry = entries.getJSONObject(0);
		assertEquals("Paris, France, Ile-de-France", entry.getString("value"));

		LocationManager manager = new LocationManager();
		// The entry's geoname_id feeds the detail request.
		LocationInfoDownloadTask details = new LocationInfoDownloadTask(new ServerLocationInfoRequest(entry.getString("geoname_id")), manager);
		run(details);
		LocationInfo info = details.getInfo();
		assertEquals("Paris", info.getName());
		assertEquals(1f, info.getTimeZone(), 0.001f);

		// the location's current weather: the updater loads it (weather.db, then the server) and
		// keeps it until the server's half hour is over
		Location location = new Location(manager, "test");
		location.setId(info.getId());
		CurrentWeather current = location.weather.current;
		// With auto-update on, the weather is loaded without an explicit task.
		current.setAutoUpdate(true);
		waitFor(current::have);
		assertFalse(current.isExpired());
		assertFalse(Float.isNaN(current.getWeather().temperature.getValue()));
		// The cache entry for the same request must be marked updated, so the value came from a
		// recent download.
		assertTrue(WeatherManager.geti().getCache().getEntity(current.createRequest(), false).isUpdated());
		// Disposed so the location stops updating after the test.
		location.dispose();

		WeatherDownloadTask forecast = new WeatherDownloadTask(new WeatherRequest(info.getId(), WeatherRequest.FORECAST));
		run(forecast);
		ForecastWeatherModel days = new ForecastWeatherModel();
		// The forecast body sits under the answer's "weather" key.
		days.readJson(forecast.getJson().getJSONObject("weather"));
		// hourly for two days, then six-hourly to ten days
		assertEquals(48 + 32, days.points.size());
		// 48 hourly points cover 48 h and 32 six-hourly points cover 192 h, 240 h in all, which is
		// 10 * 24 * 3600 * 1000 = 864000000 ms from the first start to the last end.
		assertEquals(10 * 24 * 3600 * 1000L, days.points.get(days.points.size() - 1).getEnd() - days.points.get(0).getStart());
	}
}
