package yo.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.locale.RsLocale;
import stub.radar.RadarTileServer;
import yo.app.R;
import yo.lib.model.location.Location;
import yo.lib.model.server.YoServer;
import yo.radar.global.store.GlobalTileCache;
import yo.radar.overlay.RadarSource;
import yo.radar.tile.repository.TileCache;
import yo.server.YoServerStub;

/**
 * The radar screen as the main screen opens it: the map centres on the place, the overlay loads
 * the tiles of the visible area for its time steps from the radar server replacement, and the free
 * edition offers the full version. A forecast layer takes its time steps from the server's
 * capabilities; a server that refuses them shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
	private RadarTileServer server;

	@Before
	public void startServers() throws Exception {
		server = RadarTileServer.start();
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private RadarActivity open(String category, String networkId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class);
		intent.putExtra("extra_lat", 48.85);
		intent.putExtra("extra_long", 2.35);
		intent.putExtra("extra_loc_cat", category);
		intent.putExtra("extra_api", 1);
		intent.putExtra("extra_base_url", server.getBaseUrl());
		intent.putExtra("extra_network_id", networkId);
		intent.putExtra("extra_content_provider_id", networkId);
		intent.putExtra("extra_resolved_location_id", Location.ID_HOME);
		return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
	}

	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void mapCentresOnThePlaceAndLoadsTheTimeSteps() throws Exception {
		RadarActivity activity = open("eu", "network");
		RadarFragment fragment = (RadarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		runUntil(() -> fragment.radar != null && TileCache.getInstance().size() > 0 && server.tileRequests.get() > 0);

		final GoogleMap[] map = new GoogleMap[1];
		SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(m -> map[0] = m);
		runUntil(() -> map[0] != null);
		LatLng target = map[0].getCameraPosition().target;
		assertEquals(48.85, target.latitude, 1e-6);
		assertEquals(2.35, target.longitude, 1e-6);

		assertEquals(7, fragment.radar.getMoments().size());
		assertTrue(server.tileRequests.get() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_button).getVisibility());
	}

	@Test
	public void forecastLayerTakesItsTimeStepsFromTheCapabilities() throws Exception {
		RadarActivity activity = open("other", "network");
		RadarFragment fragment = (RadarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		runUntil(() -> fragment.radar != null && !fragment.radar.getMoments().isEmpty());

		int steps = new GlobalTileCache().getTile().get(RadarSource.FORECA_PRECIP_FORECAST_15MIN.getLayerId()).times.list().size();
		assertEquals(steps, fragment.radar.getMoments().size());
	}

	@Test
	public void refusedCapabilitiesShowTheError() throws Exception {
		open("other", null);
		runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RsLocale.translate("Error"), ShadowToast.getTextOfLatestToast());
	}
}
