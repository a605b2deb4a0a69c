package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.runtime.event.EventListener;
import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.location.Location;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.server.YoServerStub;
import yo.wallpaper.model.settings.WallpaperSettings;

/**
 * The wallpaper engine, created and shown as the system does, builds Home's stage on its GL host,
 * draws frames and shows the place's weather at once; the launcher's offset pans the landscape, and
 * a centred wallpaper stays in the middle. A landscape picked in the wallpaper settings replaces the
 * one on the running engine's stage: the Valley with its season's art, also from a slow server, and a
 * showcase photo, which pans too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
// The weather of a place stays cached between tests: the first-showing test runs before a settings
// change turns auto-update on.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WallpaperTest {
	private Wallpaper.WallpaperHost engine;

	/** The system starts the wallpaper behind the application, whose host loads first. */
	@Before
	public void waitForHost() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
	}

	private Wallpaper.WallpaperHost startEngine() throws Exception {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		engine = (Wallpaper.WallpaperHost) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		// The system's part: the surface gets its size, and the holder's callbacks hear of it.
		engine.onSurfaceChanged(holder, 0, 480, 800);
		engine.getSurface().surfaceChanged(holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		LocationOrganizerTest.waitFor(() -> engine.getOffsetController() != null);
		return engine;
	}

	@After
	public void destroy() {
		if (engine != null) {
			engine.onDestroy();
		}
		YoServerStub.stop();
	}

	private Landscape landscape() {
		return engine.stageController == null || engine.stageController.getStage() == null ? null : engine.stageController.getStage().getLandscape();
	}

	private AtomicInteger countFrames() {
		AtomicInteger frames = new AtomicInteger();
		EventListener counter = e -> frames.incrementAndGet();
		engine.getRenderer().engine.onReadySignal.add(counter);
		return frames;
	}

	/** The launcher's offset, and the landscape's pan once the GL thread has applied it. */
	private float panAt(float offset) throws Exception {
		engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
		try {
			LocationOrganizerTest.waitFor(() -> engine.getXPanRatio() == offset);
		} catch (AssertionError e) {
			// What the GL thread was doing tells a lost task from a stopped thread.
			StringBuilder state = new StringBuilder("pan ratio " + engine.getXPanRatio() + ", visible " + engine.visible);
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				if (t.getKey().getName().equals("GlThread")) state.append(", GlThread ").append(Arrays.toString(Arrays.copyOf(t.getValue(), 8)));
			}
			throw new AssertionError(state.toString(), e);
		}
		Thread.sleep(300);
		return landscape().getTransform().pan.x;
	}

	@Test
	public void engineShowsTheWeatherAtOnceAndPansWithTheOffset() throws Exception {
		startEngine();
		assertNotNull(engine.getRenderer().getStage());
		AtomicInteger frames = countFrames();
		LocationOrganizerTest.waitFor(() -> frames.get() > 2 && landscape() != null && landscape().isInitialised());
		Location place = engine.getModelController().getModel().getLocation();
		LocationOrganizerTest.waitFor(() -> place.weather.current.weather.have);

		float first = panAt(0f);
		float last = panAt(1f);
		assertTrue("first page " + first + ", last page " + last, first > 0 && last < 0);
		assertEquals(first, -last, 1f);
	}

	@Test
	public void centredWallpaperKeepsTheMiddle() throws Exception {
		WallpaperSettings.setCentered(true);
		startEngine();
		engine.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
		Thread.sleep(200);
		assertEquals(0.5f, engine.getXPanRatio(), 0f);
		assertTrue(WallpaperSettings.isCentered());
	}

	/** The settings' landscape row opens the organizer, which answers with the given landscape. */
	private void pickInTheSettings(String landscapeId) throws Exception {
		WallpaperSettingsActivity settings = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("landscape").performClick();
		Intent organizer = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(organizer, Activity.RESULT_OK, new Intent().putExtra("selectedLandscapeId", landscapeId));
		LocationOrganizerTest.waitFor(() -> landscapeId.equals(landscape().info.getId()));
	}

	/** Home just picked, its info not loaded yet: the settings opened and closed keep what is stored. */
	@Test
	public void settingsClosedBeforeHomeInfoLoadsKeepTheStoredSwitches() throws Exception {
		AppHost.getInstance().getModel().getLocationManager().setFixedHomeId("2950159");
		Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().pause().stop().destroy();
		assertTrue(WallpaperSettings.isParallaxEnabled());
	}

	@Test
	public void landscapePickedInTheSettingsReplacesTheOneOnTheStage() throws Exception {
		startEngine();
		LocationOrganizerTest.waitFor(() -> landscape() != null && landscape().isInitialised());
		// The Valley's season art comes after the landscape's 2 s wait for it (a slow server).
		YoServerStub.slowAppdataForTest(1500);
		pickInTheSettings("com.yowindow.valley");
		SpriteTreeSeasonBook book = landscape().getLand().seasonBook;
		LocationOrganizerTest.waitFor(() -> book.getSeasonId() != null);
		// The art shown is the season's own.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "appdata/landscape/valley/" + book.getSeasonId() + ".png").isFile());
		AtomicInteger frames = countFrames();
		LocationOrganizerTest.waitFor(() -> frames.get() > 10);
	}

	@Test
	public void photoLandscapePickedInTheSettingsPansWithTheOffset() throws Exception {
		startEngine();
		LocationOrganizerTest.waitFor(() -> landscape() != null && landscape().isInitialised());
		pickInTheSettings(LandscapeServer.resolvePhotoLandscapeUrl("401"));
		LocationOrganizerTest.waitFor(() -> "Wheat Field".equals(landscape().info.getManifest().getName()));
		float first = panAt(0f);
		float last = panAt(1f);
		assertTrue("first page " + first + ", last page " + last, first > 0 && last < 0);
	}
}
