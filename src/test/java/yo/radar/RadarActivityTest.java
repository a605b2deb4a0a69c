/*
 * Opens RadarActivity in one of two ways: from intent extras, or through the main screen's menu
 * with a recorded full-licence purchase. It then checks the map centre, the layer, the time steps,
 * playback, the buy button, the time badge and the error toast. Before each test RadarTileServer
 * and YoServerStub start, and YoServer is pointed at the latter. After each test the main screen
 * is destroyed, the recorded purchases are cleared and both servers stop. Every wait goes through
 * runUntil, which lets both the main looper and background work move on.
 */
package yo.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.locale.RsLocale;
import stub.radar.RadarTileServer;
import yo.activity.MainActivity;
import yo.activity.MainActivityTest;
import yo.app.R;
import yo.host.AppHost;
import yo.host.License;
import yo.lib.model.location.Location;
import yo.lib.model.server.YoServer;
import yo.radar.global.store.GlobalTileCache;
import yo.radar.overlay.RadarSource;
import yo.radar.tile.repository.TileCache;
import yo.radar.tile.view.RadarTimeControlBar;
import yo.radar.tile.view.SeekBarWithLabel;
import yo.server.YoServerStub;

/**
 * The radar screen as the main screen opens it: the map centres on the place, its region picks the
 * layer, the overlay loads the tiles of the visible area for its time steps from the radar server
 * replacement, and a full licence plays them. A forecast layer takes its time steps from the
 * server's capabilities, and the free edition offers the full version instead of playback; a
 * server that refuses the capabilities shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
	/**
	 * Serves tiles and capabilities and counts the requests it gets; the playback test compares
	 * that count with the fragment's cache size.
	 */
	private RadarTileServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void startServers() throws Exception {
		server = RadarTileServer.start();
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	@After
	public void stopServers() {
		if (main != null) {
			main.destroy();
		}
		// Clearing the recorded purchase stops one test's full licence from reaching the
		// free-edition test.
		BillingClient.clearPurchasesForTest();
		server.stop();
		YoServerStub.stop();
	}

	private RadarActivity open(String category, String networkId) throws InterruptedException {
		// The radar screen makes its fragment at once only when the host is ready, as the app's menu
		// reaches it.
		runUntil(() -> AppHost.getInstance().uiController.isLoaded());
		// The category ("eu" or "other") and a null network id choose the layer and the refused
		// case in the tests below. extra_base_url sends every tile and capability request to
		// RadarTileServer.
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

	/**
	 * Polls done until it is true or 20 seconds of wall time pass. Each pass runs the main-looper
	 * tasks due within 100 ms of virtual time, then sleeps 50 ms so server and download threads
	 * can answer. On timeout it returns quietly, so the assertion after it reports the failure.
	 */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/**
	 * A full-licence user (the test's own purchase) taps Radar in the main screen's menu: the radar
	 * opens with the intent MainFragment.openRadar builds for Home (Oxford, so the European layer),
	 * on the tile server replacement, as the encoded radar keys can't be read here.
	 */
	private RadarActivity openFromMainScreen() throws Exception {
		BillingClient.recordPurchaseForTest(License.SKU_UNLIMITED);
		AppHost host = AppHost.getInstance();
		runUntil(() -> host.uiController.isLoaded());
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// The menu is opened only after the model, the fragment, its location and the moment's
		// weather have all loaded.
		runUntil(() -> host.isHostModelLoaded() && main.get().getFragment() != null && main.get().getFragment().getLocationInfo() != null
				&& main.get().getFragment().getGlController().getLocationHolder().getMomentModel().weather.have);
		// Both managers are refreshed after the model has loaded, so the licence and trial state
		// are read with the recorded purchase in place.
		host.getModel().getLicenseManager().refresh();
		host.getModel().getTrialManager().refreshState();
		MainActivityTest.openMenu(main.get());
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int radar = 0;
		while (!RsLocale.translate("Radar").equals(String.valueOf(menu.getAdapter().getItem(radar)))) radar++;
		menu.performItemClick(null, radar, radar);
		// The main screen's request is captured instead of being started. The main screen is then
		// paused and stopped, as it would be under the radar screen.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		main.pause().stop();
		// Only the server and network extras are replaced; location, category and the rest stay as
		// the menu built them.
		intent.putExtra("extra_base_url", server.getBaseUrl());
		intent.putExtra("extra_network_id", "network");
		intent.putExtra("extra_content_provider_id", "network");
		return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
	}

	@Test
	public void menuOpensTheRadarOfThePlaceWhosePlaybackSettles() throws Exception {
		RadarActivity activity = openFromMainScreen();
		RadarFragment fragment = (RadarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		runUntil(() -> fragment.dataPrepared);

		final GoogleMap[] map = new GoogleMap[1];
		SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(m -> map[0] = m);
		runUntil(() -> map[0] != null);
		LatLng target = map[0].getCameraPosition().target;
		// The map centres on Home's coordinates, not on the 48.85, 2.35 that open() sends.
		assertEquals(51.75, target.latitude, 0.01);
		assertEquals(-1.26, target.longitude, 0.01);
		assertEquals(RadarSource.FORECA_EU_RADAR, fragment.radar.getLayer());
		// There are seven moments, and the time line's distinct positions must reach this count
		// below.
		assertEquals(7, fragment.radar.getMoments().size());
		assertEquals(View.GONE, activity.findViewById(R.id.buy_button).getVisibility());

		// Playback loads each other moment's tiles once and then shows every moment in turn, the
		// main thread going idle between frames.
		View play = activity.findViewById(R.id.top_button);
		assertTrue(play.isShown());
		play.performClick();
		assertTrue(fragment.radar.isPlaying());
		SeekBar timeLine = ((RadarTimeControlBar) activity.findViewById(R.id.control_bar)).getSeekBar().getSeekBar().getSeekBar();
		Set<Integer> shown = new HashSet<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int messages = 0;
		long end = System.currentTimeMillis() + 20000;
		// Runs the main looper one task at a time. When the looper is idle, it advances the system
		// clock 50 ms and sleeps 10 ms, so frame timers fall due and downloads finish. Each pass
		// records the time line's progress, and seven distinct values mean every moment was shown.
		// The 5000-message and 20-second limits end the loop if playback stalls.
		while (shown.size() < 7 && messages < 5000 && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(50));
				Thread.sleep(10);
			} else {
				looper.runOneTask();
				messages++;
			}
			shown.add(timeLine.getProgress());
		}
		assertEquals(7, shown.size());
		// Tile requests equal to the cached tiles mean no tile was fetched twice during loading
		// and playback.
		assertEquals(fragment.radar.getCacheSize(), server.tileRequests.get());
	}

	@Test
	public void freeEditionGetsTheForecastStepsFromTheCapabilitiesButCantPlay() throws Exception {
		RadarActivity activity = open("other", "network");
		RadarFragment fragment = (RadarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		runUntil(() -> fragment.dataPrepared);

		// A fresh GlobalTileCache reads the forecast layer's time steps from the server's
		// capabilities, which gives the count the fragment's moments must match.
		int steps = new GlobalTileCache().getTile().get(RadarSource.FORECA_PRECIP_FORECAST_15MIN.getLayerId()).times.list().size();
		assertEquals(steps, fragment.radar.getMoments().size());
		assertFalse(activity.findViewById(R.id.top_button).isShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_button).getVisibility());
	}

	@Test
	public void timeLineShowsTheSelectedTimeAboveTheThumb() throws Exception {
		try {
			RadarActivity activity = open("eu", "network");
			RadarFragment fragment = (RadarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			runUntil(() -> fragment.dataPrepared);

			// With the "eu" category, the badge above the thumb must end up holding one label, the
			// translated LIVE.
			SeekBarWithLabel bar = ((RadarTimeControlBar) activity.findViewById(R.id.control_bar)).getSeekBar().getSeekBar();
			ViewGroup badge = bar.findViewById(R.id.badge_section);
			runUntil(() -> badge.isShown() && badge.getChildCount() == 1);
			assertTrue(badge.isShown());
			assertEquals(1, badge.getChildCount());
			assertEquals(RsLocale.translate("LIVE"), ((TextView) badge.getChildAt(0)).getText().toString());
		} finally {
			// The tile cache outlives the screen; the other cases count their own downloads.
			TileCache.getInstance().clearAll();
		}
	}

	@Test
	public void refusedCapabilitiesShowTheError() throws Exception {
		// A null network id makes the server refuse the capabilities, so the screen shows the
		// translated Error toast and no play button.
		RadarActivity activity = open("other", null);
		runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RsLocale.translate("Error"), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.top_button).isShown());
	}
}
