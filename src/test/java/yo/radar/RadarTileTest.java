/*
 * Wires a tile repository to a request manager, request factory and downloader against a local
 * radar tile server that is started before each test and stopped after it. Requests are issued and
 * then awaited by idling the main looper until the repository's listener adds a tile to the shared
 * loaded list. Tests read that list and the server's request counters to tell downloads from cache
 * hits. The capabilities test goes through GlobalTileCache instead of the repository.
 */
package yo.radar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.radar.RadarTileServer;
import yo.radar.cache.RequestFactory;
import yo.radar.cache.RequestManager;
import yo.radar.global.store.GlobalTileCache;
import yo.radar.overlay.RadarServerConfig;
import yo.radar.overlay.RadarSource;
import yo.host.AppHost;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.radar.overlay.TileKey;
import yo.radar.overlay.TilePeriod;
import yo.radar.tile.repository.BitmapTileGenerator;
import yo.radar.tile.repository.TileCache;
import yo.radar.tile.repository.TileData;
import yo.radar.tile.repository.TileDownloaderImpl;
import yo.radar.tile.repository.TileRepository;
import yo.radar.tile.repository.TileSink;

/**
 * Radar tiles through the tile repository, downloader and request manager, from the radar server
 * replacement: a tile is downloaded once and then served ready from the cache; a refused request
 * leaves the tile in the error state with the error image; capabilities are loaded once and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTileTest {
	/**
	 * One-byte arrays, so a test can tell by array equality which of the two the repository handed
	 * back; the refused-tile test compares against ERROR.
	 */
	private static final byte[] BLANK = {1};
	private static final byte[] ERROR = {2};
	/**
	 * Ten minutes in milliseconds; time / STEP * STEP floors a time to this step, e.g.
	 * 1,000,000,000 ms becomes 999,600,000 ms.
	 */
	private static final long STEP = TimeUnit.MINUTES.toMillis(10);

	private RadarTileServer server;
	/**
	 * JUnit makes a new test instance per test method, so each test starts with an empty list;
	 * only the repository listener adds to it.
	 */
	private final List<TileData> loaded = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		server = RadarTileServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private TileRepository createRepository() {
		TileRepository repository = new TileRepository();
		repository.setStore(TileCache.getInstance());
		repository.setBlankData(BLANK);
		repository.setErrorData(ERROR);
		RequestManager manager = new RequestManager();
		RequestFactory factory = new RequestFactory();
		// The handler is bound to the main looper, which waitForLoaded idles so that work posted
		// there can run.
		factory.setHandler(new Handler(Looper.getMainLooper()));
		factory.setManager(manager);
		TileDownloaderImpl downloader = new TileDownloaderImpl();
		downloader.setService(manager);
		downloader.setLayer(RadarSource.FORECA_EU_RADAR);
		downloader.setJobFactory(factory);
		repository.setDownloader(downloader);
		repository.setGenerator(new BitmapTileGenerator());
		repository.setListener(new TileSink() {
			@Override
			public void onTileLoaded(TileData td) {
				loaded.add(td);
			}

			@Override
			public void onTileDownloadStarted(TileKey key) {
			}
		});
		return repository;
	}

	/**
	 * All keys use zoom 5 and the EU layer, and the period is tagged with that same layer.
	 */
	private static TileKey key(int x, int y, long time) {
		TilePeriod period = new TilePeriod(time);
		period.layer = RadarSource.FORECA_EU_RADAR;
		return new TileKey(x, y, 5, period, RadarSource.FORECA_EU_RADAR);
	}

	/**
	 * Idles the main looper every 20 ms for at most 10 s; it returns quietly on timeout and leaves
	 * failure to the assertions on loaded.
	 */
	private void waitForLoaded() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (loaded.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void tileIsDownloadedOnceThenServedFromTheCache() throws Exception {
		RadarServerConfig.getInstance().setServer(server.getBaseUrl(), "network", "provider");
		TileRepository repository = createRepository();
		TileKey key = key(17, 10, System.currentTimeMillis() / STEP * STEP);

		// The repository returns a tile at once, before any download ends; the real one arrives
		// through the listener.
		TileData placeholder = repository.getTile(key);
		assertEquals(1, placeholder.state);
		waitForLoaded();

		assertEquals(1, loaded.size());
		TileData tile = loaded.get(0);
		assertEquals(2, tile.state);
		assertEquals((byte) 0x89, tile.data[0]);
		assertEquals('P', tile.data[1]);
		assertTrue(repository.isReady(key));

		final List<TileData> delivered = new ArrayList<>();
		repository.requestTile(key, new TileSink() {
			@Override
			public void onTileLoaded(TileData td) {
				delivered.add(td);
			}

			@Override
			public void onTileDownloadStarted(TileKey k) {
			}
		});
		// No looper idling happens between requestTile and this check, so the ready tile is
		// delivered during the call, and the server still counts a single download.
		assertEquals(1, delivered.size());
		assertEquals(1, server.tileRequests.get());
	}

	/** On the North American layer, a zoomed-in tile is cut at once from its loaded parent tile. */
	@Test
	public void zoomedTileIsCutFromTheParentOfItsOwnLayer() throws Exception {
		RadarServerConfig.getInstance().setServer(server.getBaseUrl(), "network", "provider");
		TileRepository repository = createRepository();
		TilePeriod period = new TilePeriod(System.currentTimeMillis() / STEP * STEP);
		period.layer = RadarSource.FORECA_NA_RADAR;
		repository.getTile(new TileKey(8, 11, 5, period, RadarSource.FORECA_NA_RADAR));
		waitForLoaded();
		assertEquals(2, loaded.get(0).state);

		// Tile (17, 22) at zoom 6 lies under (8, 11) at zoom 5, since 17 / 2 = 8 and 22 / 2 = 11;
		// its state is checked without waiting.
		assertEquals(2, repository.getTile(new TileKey(17, 22, 6, period, RadarSource.FORECA_NA_RADAR)).state);
	}

	@Test
	public void refusedTileTakesTheErrorImage() throws Exception {
		// With null network and provider the stub server refuses the tile request.
		RadarServerConfig.getInstance().setServer(server.getBaseUrl(), null, null);
		TileRepository repository = createRepository();
		// One step before the current floored time, so the key differs from the first test's key.
		TileKey key = key(18, 10, System.currentTimeMillis() / STEP * STEP - STEP);

		repository.getTile(key);
		waitForLoaded();

		assertEquals(1, loaded.size());
		assertEquals(3, loaded.get(0).state);
		assertArrayEquals(ERROR, loaded.get(0).data);
		assertFalse(repository.isReady(key));
	}

	@Test
	public void capabilitiesAreKeptAndARefusalGivesNone() {
		RadarServerConfig.getInstance().setServer(server.getBaseUrl(), "network", "provider");
		GlobalTileCache cache = new GlobalTileCache();
		assertNotNull(cache.getTile());
		assertTrue(cache.getTile().get(RadarSource.FORECA_EU_RADAR.getLayerId()).times.validate());
		// This second call must be answered from the kept capabilities, which the request count of
		// one confirms.
		cache.getTile();
		assertEquals(1, server.capabilityRequests.get());

		RadarServerConfig.getInstance().setServer(server.getBaseUrl(), null, null);
		// A new cache asks the server again, and the refusal leaves it with no capabilities.
		assertNull(new GlobalTileCache().getTile());
	}
}
