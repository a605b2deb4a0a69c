package yo.activity.guide;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;

/**
 * On a fresh start, with no home chosen yet, the first guide asks for the home place; cancelled it
 * ends and the manager has no guide left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class GuideManagerTest {

	@Test
	public void freshStartShowsTheHomeGuide() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(yo.app.R.id.main_fragment_container);
		GuideManager guides = fragment.getGuideController();
		LocationOrganizerTest.waitFor(() -> guides.getCurrentGuide() != null);
		Guide guide = guides.getCurrentGuide();
		assertTrue(guide instanceof InitialLocationSearchGuide);

		guide.cancel();
		assertTrue(guide.isCancelled());
		assertTrue(guides.getCurrentGuide() == null);
	}
}
