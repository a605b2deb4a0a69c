/*
 * Checks the view action the main screen keeps running for its shown place. Running actions are
 * snapshotted before the launch, and only actions started after that are considered, because an
 * earlier test in the same process may leave actions running. Stopping the activity must end the
 * action, and restart plus resume must start a new one with the same url.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import robolectric.ShadowGLSurfaceView;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The place the main screen shows has a running view action; it ends when the screen stops and
 * starts again when the screen comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class AppIndexManagerTest {

	@After
	public void stopServer() {
		// Each test starts its own server replacement, so it is stopped after every test.
		YoServerStub.stop();
	}

	/** The view actions started since the given ones. */
	private static List<Action> startedSince(List<Action> before) {
		List<Action> started = FirebaseUserActions.getInstance().getRunning();
		// removeAll uses Action equality, so every action already running before drops out and
		// only newer ones remain.
		started.removeAll(before);
		return started;
	}

	@Test
	public void theShownPlaceIsIndexedAgainAfterAStopAndStart() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().isHostModelLoaded());
		// The server is pointed at the stub only after the host model has loaded, and before the
		// activity is built.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		List<Action> before = FirebaseUserActions.getInstance().getRunning();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		LocationOrganizerTest.waitFor(() -> startedSince(before).size() == 1);
		Action shown = startedSince(before).get(0);

		main.pause().stop();
		assertFalse(FirebaseUserActions.getInstance().getRunning().contains(shown));
		main.restart().resume();
		// The shown action now counts as old, so the wait looks for a new action started after the
		// restart.
		List<Action> afterStop = new ArrayList<>(before);
		afterStop.add(shown);
		LocationOrganizerTest.waitFor(() -> startedSince(afterStop).size() == 1);
		// The new action is matched by url, because it is a new action object rather than the old
		// one.
		assertEquals(shown.url, startedSince(afterStop).get(0).url);
		main.pause().stop().destroy();
	}
}
