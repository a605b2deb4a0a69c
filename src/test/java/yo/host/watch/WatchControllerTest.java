/*
 * Checks the Wearable data layer after weather loads for the home place. Once every weather
 * request for a home has finished, the data items at the current and forecast paths must carry
 * that home's id inside their "json" entry. The test then downloads another place, makes it the
 * fixed home, loads its weather and expects both items to follow. The server is pointed at
 * YoServerStub only after the host model has loaded, and the stub is stopped after the test.
 */
package yo.host.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.net.Uri;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherRequest;
import yo.server.YoServerStub;

/**
 * The app's own watch controller, started with the host, gives the watch Home's current weather and
 * forecast as they arrive, for the first Home and for a Home set later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class WatchControllerTest {

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private static String homeIdAt(String path) throws Exception {
		Uri uri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
		// getResult() is read at once, with no wait.
		DataItem item = Wearable.getDataClient(AppHost.getInstance().getContext()).getDataItem(uri).getResult();
		// A path never written gives a null item and null here, so the assertEquals fails with a
		// readable message. optString gives an empty string when "homeId" is missing.
		return item == null ? null : new JSONObject(DataMapItem.fromDataItem(item).getDataMap().getString("json")).optString("homeId");
	}

	private static void loadWeather(LocationManager locationManager, String homeId) throws Exception {
		// Every request kind in WEATHER_REQUESTS runs in turn, each awaited before the next, so
		// both current and forecast are written before anything is asserted.
		for (String requestId : WeatherRequest.WEATHER_REQUESTS) {
			WeatherLoadTask weather = new WeatherLoadTask(locationManager.createWeatherRequest(homeId, requestId));
			weather.start();
			LocationOrganizerTest.waitFor(weather::isFinished);
		}
	}

	@Test
	public void watchGetsHomesWeatherWhenItArrives() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().isHostModelLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		String home1 = locationManager.resolveHomeId();
		loadWeather(locationManager, home1);
		assertEquals(home1, homeIdAt("/home/weather/current"));
		assertEquals(home1, homeIdAt("/home/weather/forecast"));

		LocationInfoDownloadTask info = new LocationInfoDownloadTask(new ServerLocationInfoRequest("2988507"), locationManager);
		info.start();
		LocationOrganizerTest.waitFor(info::isFinished);
		String home2 = info.getInfo().getId();
		// Without this guard, the second pair of assertions could pass with the first home's data
		// still in place.
		assertNotEquals(home1, home2);
		locationManager.setFixedHomeId(home2);
		// The new home is set and applied before the weather requests for home2 are created.
		locationManager.apply();
		loadWeather(locationManager, home2);
		assertEquals(home2, homeIdAt("/home/weather/current"));
		assertEquals(home2, homeIdAt("/home/weather/forecast"));
	}
}
