package yo.host.watch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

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
 * The watch gets Home's place and, once Home's weather is loaded, its current weather.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class WatchControllerTest {

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	private static DataItem itemAt(String path) {
		Task<DataItem> task = Wearable.getDataClient(AppHost.getInstance().getContext()).getDataItem(new Uri.Builder().scheme("wear").authority("local").path(path).build());
		return task.getResult();
	}

	@Test
	public void watchReceivesHomeAndItsWeather() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest("2643743"), locationManager);
		task.start();
		LocationOrganizerTest.waitFor(task::isFinished);
		String home = task.getInfo().getId();
		locationManager.setFixedHomeId(home);
		locationManager.apply();
		WeatherLoadTask weather = new WeatherLoadTask(locationManager.createWeatherRequest(home, WeatherRequest.CURRENT));
		weather.start();
		LocationOrganizerTest.waitFor(weather::isFinished);

		new WatchController().start();
		DataItem place = itemAt("/home/locationInfo");
		assertNotNull(place);
		assertTrue(DataMapItem.fromDataItem(place).getDataMap().getString("json").contains(home));
		assertNotNull(itemAt("/home/weather/current"));
	}
}
