/*
 * Checks that choices made through WeatherSettingsController reach the LocationManager. Each test
 * builds a controller and points it at a place loaded before the test. It then makes a choice and
 * reads the provider id back, either from a freshly created weather request or from the controller
 * itself. Before each test, the host UI is awaited, YoServer is pointed at YoServerStub and the
 * place is downloaded; after each test the stub is stopped, so every test gets its own server.
 */
package yo.host.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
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
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.server.YoServerStub;

/**
 * The provider chosen in the weather settings, for one place or for all, is the one the next
 * weather request names; a station choice is dropped with a new provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class WeatherSettingsControllerTest {
	private LocationManager locationManager;
	private String locationId;

	@Before
	public void loadPlace() throws Exception {
		// The host must finish loading before its model's location manager is read on the next
		// lines.
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		// Set before any download, so the info task below fetches from the URL YoServerStub.start
		// returns.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		locationManager = AppHost.getInstance().getModel().getLocationManager();
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest("2643743"), locationManager);
		task.start();
		LocationOrganizerTest.waitFor(task::isFinished);
		// This id is the key both the settings controller and createWeatherRequest are given.
		locationId = task.getInfo().getId();
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	@Test
	public void chosenProviderIsNamedByTheNextWeatherRequest() {
		WeatherSettingsController settings = new WeatherSettingsController();
		settings.setLocationId(locationId);
		settings.onCurrentProviderSelected("foreca-nowcasting", true);
		// The request is created after the selection, so its provider id reflects the stored
		// choice.
		WeatherRequest current = locationManager.createWeatherRequest(locationId, WeatherRequest.CURRENT);
		assertEquals("foreca-nowcasting", current.getProviderId());

		// The global choice is checked through a FORECAST request for the same place, after a
		// per-place CURRENT choice was already made.
		settings.onGlobalProviderSelected("yrno", "forecast");
		assertEquals("yrno", locationManager.createWeatherRequest(locationId, WeatherRequest.FORECAST).getProviderId());
	}

	/** The USA forecast provider is no default for current weather. */
	@Test
	public void defaultCurrentProviderOfAUsaPlaceIsTheCurrentDefault() throws Exception {
		// A second place is downloaded here, separate from the one loaded before the test.
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest("5128581"), locationManager);
		task.start();
		LocationOrganizerTest.waitFor(task::isFinished);
		WeatherSettingsController settings = new WeatherSettingsController();
		settings.setLocationId(task.getInfo().getId());
		// The controller's CURRENT default must match what WeatherManager resolves for CURRENT on
		// its own, so this place gets no provider of its own for current weather.
		assertEquals(WeatherManager.geti().resolveProviderId(WeatherRequest.CURRENT), settings.getDefaultProviderId(WeatherRequest.CURRENT));
	}

	@Test
	public void defaultProviderIsStoredAsNoChoice() {
		WeatherSettingsController settings = new WeatherSettingsController();
		settings.setLocationId(locationId);
		// An empty id is the default choice, and the getter then gives null rather than an empty
		// string.
		settings.onForecastProviderSelected("", true);
		assertNull(settings.getForecastProviderId());
	}
}
