package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The launcher activity starts as Android starts it: the Application has made the host, the host
 * loads its options, and the main screen's views come up around the landscape view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTheMainScreenOnceTheHostIsReady() throws Exception {
		assertEquals(YoApplication.class, RuntimeEnvironment.getApplication().getClass());
		AppHost host = AppHost.getInstance();
		assertNotNull(host);
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		LocationOrganizerTest.waitFor(() -> host.isHostModelLoaded() && activity.getFragment() != null && activity.getFragment().getView() != null);
		assertNull(host.launchError);

		MainFragment fragment = activity.getFragment();
		View content = fragment.getView().findViewById(yo.app.R.id.main_content);
		assertNotNull(content);
		assertEquals(View.VISIBLE, content.getVisibility());
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageHolder().screen != null);
		assertTrue(fragment.getGlController().getStageHolder().screen.getParent() == content);

		// The stage draws frames, and the place's weather from the server replacement reaches the
		// screen's moment.
		AtomicInteger frames = new AtomicInteger();
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageHolder().getContainer() != null);
		fragment.getGlController().getStageHolder().getContainer().renderTick.dispatcher.add(e -> frames.incrementAndGet());
		LocationOrganizerTest.waitFor(() -> frames.get() > 2);
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getLocationHolder().getMomentModel().weather.have);
		LocationOrganizerTest.waitFor(() -> fragment.getGlController().getStageController().getStage().getLandscape() != null);
		assertEquals("com.yowindow.village", fragment.getGlController().getStageController().getStage().getLandscape().info.getId());
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}
}
