package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import app.runtime.event.EventListener;
import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.wallpaper.model.settings.WallpaperSettings;

/**
 * The wallpaper engine, created and shown as the system does, builds Home's stage on its GL host and
 * draws frames; the launcher's offset pans the landscape, and a centred wallpaper stays in the
 * middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class WallpaperTest {
	private Wallpaper.WallpaperHost engine;

	/** The system starts the wallpaper behind the application, whose host loads first. */
	@Before
	public void waitForHost() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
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
	}

	@Test
	public void stageGetsFramesAndFollowsTheOffset() throws Exception {
		startEngine();
		assertNotNull(engine.getRenderer().getStage());
		AtomicInteger frames = new AtomicInteger();
		EventListener counter = e -> frames.incrementAndGet();
		engine.getRenderer().engine.onReadySignal.add(counter);
		LocationOrganizerTest.waitFor(() -> frames.get() > 2);

		engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		LocationOrganizerTest.waitFor(() -> engine.getXPanRatio() == 1f);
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
}
