package yo.lib.model.server;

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
import org.robolectric.shadows.ShadowLooper;

import app.json.JsonDownloadTask;
import app.locale.RsLocale;
import app.runtime.App;
import app.task.composite.Task2;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.weather.WeatherDownloadTask;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.ForecastWeatherModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.server.YoServerStub;

/**
 * A place searched by name, its details loaded and its weather downloaded through the model's
 * own tasks, from the loopback server replacement that YoServer's server URL points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDownloadTest {

	@Before
	public void startServer() throws Exception {
		App.init(RuntimeEnvironment.application);
		RsLocale.setSystemLocale("en");
		RsLocale.setLocale("en");
		YoServer.init();
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private static void run(Task2 task) throws InterruptedException {
		task.start();
		long deadline = System.currentTimeMillis() + 20000;
		while (!task.isFinished() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("finished", task.isFinished());
		assertTrue("error: " + task.getError(), task.isSuccess());
	}

	@Test
	public void searchLoadPlaceAndDownloadItsWeather() throws Exception {
		String url = LocationServer.geti().composeLocationSearchUrl(YoServer.geti().locationServerUrl, "Par", "en", 100, "full_search");
		JsonDownloadTask search = new JsonDownloadTask(url);
		run(search);
		JSONArray entries = search.getJsonArray();
		assertEquals(1, entries.length());
		JSONObject entry = entries.getJSONObject(0);
		assertEquals("Paris, France, Ile-de-France", entry.getString("value"));

		JsonDownloadTask details = new JsonDownloadTask(YoServer.geti().formatBaseUrlForWorldRequest()
				.append("&id=").append(entry.getString("geoname_id")).append("&output=json&format=2").toString());
		run(details);
		LocationInfo info = new LocationInfo(new ServerLocationInfo(details.getJson().getJSONObject("l")));
		LocationInfoCollection.geti().put(info);
		assertEquals("Paris", info.getName());
		assertEquals(1f, info.getTimeZone(), 0.001f);

		// the weather job: cache (weather.db) first, then the download, into the weather cache
		WeatherRequest currentRequest = new WeatherRequest(info.getId(), WeatherRequest.CURRENT);
		run(new WeatherLoadTask(currentRequest));
		WeatherCacheEntity current = WeatherManager.geti().getCache().getEntity(currentRequest, false);
		assertTrue(current.isUpdated());
		MomentWeather now = ((CurrentWeatherModel) current.getWeatherModel()).weather;
		assertTrue(now.have);
		assertFalse(Float.isNaN(now.temperature.getValue()));

		WeatherDownloadTask forecast = new WeatherDownloadTask(new WeatherRequest(info.getId(), WeatherRequest.FORECAST));
		run(forecast);
		ForecastWeatherModel days = new ForecastWeatherModel();
		days.readJson(forecast.getJson().getJSONObject("weather"));
		// hourly for two days, then six-hourly to ten days
		assertEquals(48 + 32, days.points.size());
		assertEquals(10 * 24 * 3600 * 1000L, days.points.get(days.points.size() - 1).getEnd() - days.points.get(0).getStart());
	}
}
