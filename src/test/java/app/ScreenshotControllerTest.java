package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.runtime.AppLog;
import app2.ThreadSession;
import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The store-screenshot menu (its presets are for a right-to-left store listing, hence the Arabic
 * system language): a picked shot sets up the scene, and the shots process writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class, qualifiers = "ar")
public class ScreenshotControllerTest {

	@Test
	public void shotsProcessWritesTheStoreShot() throws Exception {
		// Store shots are taken in test mode: a landscape's animals are loaded before it shows.
		AppLog.isTestMode = true;
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LocationOrganizerTest.waitFor(() -> main.getFragment() != null && main.getFragment().getGlController() != null);
		MainAppController app = main.getFragment().getGlController();
		// The scene is on the screen, laid out, with its landscape and weather.
		LocationOrganizerTest.waitFor(() -> app.getStageHolder() != null && app.getStageHolder().debugView != null && app.getStageHolder().debugView.yoStage != null
				&& app.getStageHolder().debugView.yoStage.isContentVisible() && !Float.isNaN(app.getStageHolder().debugView.yoStage.getWidth())
				&& app.getStageHolder().debugView.yoStage.getLandscape() != null && app.getLocationHolder().getMomentModel().weather.have);

		app.getBridge().showMenu();
		ListView menu = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(yo.app.R.id.list);
		// "Village, Current, Summer, day", then "Start shots process"
		menu.performItemClick(null, 0, 0);
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);

		File shot = new File(Environment.getExternalStorageDirectory(), ThreadSession.appName + "/store_shots/ar/p1.png");
		LocationOrganizerTest.waitFor(shot::isFile);
		assertTrue(shot.length() > 0);
	}

	@After
	public void stopServer() {
		AppLog.isTestMode = false;
		YoServerStub.stop();
	}
}
