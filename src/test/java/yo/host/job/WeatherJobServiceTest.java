package yo.host.job;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.time.Duration;

import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.server.YoServerStub;

/**
 * A weather job run, as the job scheduler starts it, loads fresh Home weather and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobServiceTest {
	/**
	 * JobParameters has no public constructor: the widest one is called with the job id, the extras
	 * and empty values for the rest.
	 */
	private static JobParameters parameters(int jobId, PersistableBundle extras) throws Exception {
		Constructor<?> widest = null;
		for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
			if (widest == null || c.getParameterCount() > widest.getParameterCount()) widest = c;
		}
		Class<?>[] types = widest.getParameterTypes();
		Object[] args = new Object[types.length];
		boolean idSet = false;
		for (int i = 0; i < types.length; i++) {
			if (types[i] == int.class) {
				args[i] = idSet ? 0 : jobId;
				idSet = true;
			} else if (types[i] == boolean.class) {
				args[i] = false;
			} else if (types[i] == PersistableBundle.class) {
				args[i] = extras;
			}
		}
		widest.setAccessible(true);
		return (JobParameters) widest.newInstance(args);
	}

	/** Starts the job as the scheduler does and runs the main looper until it finishes, 20 s at most. */
	private static void startAndWait(JobService service, JobParameters parameters) throws Exception {
		service.onStartJob(parameters);
		long end = System.currentTimeMillis() + 20000;
		while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void jobRunLoadsFreshWeather() throws Exception {
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		PersistableBundle extras = new PersistableBundle();
		extras.putString("locationId", Location.ID_HOME);
		extras.putString("requestId", "current");
		extras.putString("clientItem", "widget");
		WeatherJobService service = Robolectric.buildService(WeatherJobService.class).create().get();

		startAndWait(service, parameters(7, extras));

		assertTrue(shadowOf(service).getIsJobFinished());
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		WeatherCacheEntity entity = WeatherManager.geti().getCache().getEntity(locationManager.createWeatherRequest(Location.ID_HOME, "current"), false);
		assertTrue(entity != null && entity.isUpdated());
	}

	@Test
	public void geoJobFinishesAndReschedulesWhenLocationDownloadFails() throws Exception {
		// Nothing listens on port 1, so the location info download fails as it does offline.
		YoServer.geti().setServerUrl("http://127.0.0.1:1/");
		PersistableBundle extras = new PersistableBundle();
		extras.putDouble("latitude", 64.1355);
		extras.putDouble("longitude", -21.8954);
		DownloadGeoLocationInfoJobService service = Robolectric.buildService(DownloadGeoLocationInfoJobService.class).create().get();

		startAndWait(service, parameters(1, extras));

		assertTrue(shadowOf(service).getIsJobFinished());
		assertTrue(shadowOf(service).getIsRescheduleNeeded());
	}
}
