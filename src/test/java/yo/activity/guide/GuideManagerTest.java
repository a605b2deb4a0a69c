/*
 * Drives the main screen through Robolectric and checks which guide GuideManager puts first. On a
 * bare start it is the home-place search guide. Once settings mark the early guides done and a
 * new-landscapes notice pending, it is the landscape notice with its dialog showing. Both tests
 * wait for the host's UI controller to load, build MainActivity and take GuideManager from the
 * fragment in main_fragment_container. They then poll until a current guide exists, because guides
 * appear after setup returns.
 */
package yo.activity.guide;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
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
import yo.host.storage.SettingsPrefs;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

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
		// Polling is needed because the guide is chosen after activity setup; asserting at once
		// could see null.
		LocationOrganizerTest.waitFor(() -> guides.getCurrentGuide() != null);
		Guide guide = guides.getCurrentGuide();
		assertTrue(guide instanceof InitialLocationSearchGuide);

		// The last assertion shows that, in this state, cancelling the guide leaves no next guide
		// queued.
		guide.cancel();
		assertTrue(guide.isCancelled());
		assertTrue(guides.getCurrentGuide() == null);
	}

	/**
	 * With a home chosen and the first tutorials done, a pending new-landscapes notice opens at the
	 * next start and stays open, though the rating was never asked.
	 */
	@Test
	public void pendingNewLandscapesNoticeStaysOpenAtStart() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		// The URL that YoServerStub.start returns replaces the server address, so the location
		// lookup below reaches that server; the @After method stops it.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest("2643743"), locationManager);
		task.start();
		// The download task runs asynchronously, so getInfo is read only after isFinished turns
		// true.
		LocationOrganizerTest.waitFor(task::isFinished);
		String london = task.getInfo().getId();
		// The home is fixed, added to recents and selected, and apply comes last, so all three are
		// in place before MainActivity is built; the first test shows that with no home, the
		// home-place guide comes first.
		locationManager.setFixedHomeId(london);
		locationManager.putToRecents(Arrays.asList(london));
		locationManager.selectLocation(london);
		locationManager.apply();
		// These flags mark the location guide and the inspector touch tutorial as seen and raise
		// the pending notice, so the landscape notice is the first guide left to show.
		SettingsPrefs.setBoolean("location_guide_seen", true);
		SettingsPrefs.setBoolean("inspector_touch_done", true);
		SettingsPrefs.setBoolean("new_landscapes_notification_pending", true);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(yo.app.R.id.main_fragment_container);
		GuideManager guides = fragment.getGuideController();
		LocationOrganizerTest.waitFor(() -> guides.getCurrentGuide() != null);
		assertTrue(guides.getCurrentGuide() instanceof LandscapeGuide);
		LandscapeGuide notice = (LandscapeGuide) guides.getCurrentGuide();
		// The dialog field is read directly: it must exist and still be showing after startup, not
		// dismissed by it.
		assertTrue(notice.dialog != null && notice.dialog.isShowing());
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}
}
