/*
 * Starts the main screen in debug mode under Robolectric, opens the overflow menu's store
 * screenshots dialog, picks entries from it, and checks that a non-empty PNG appears under
 * external storage. mainScreenInDebugMode points the server at a stub, grants the storage
 * permission, turns on DebugPrefs, builds MainActivity and waits until the GL scene is laid out
 * with its landscape and weather and the debug dialog is showing. storeShotsMenu then walks the
 * popup menu by action number and returns the list of the dialog that opens. The @After stops the
 * stub server that each test starts.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import app2.ThreadSession;
import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.activity.MainActivityTest;
import yo.activity.ObserverPanel;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.DebugPrefs;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * With the developer switch on, a start shows the debug dialog, and the overflow menu's "Store
 * screenshots" (its presets are for a right-to-left store listing, hence the Arabic system
 * language): a picked shot sets up the scene, and the shots process writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class, qualifiers = "ar")
public class ScreenshotControllerTest {

	@Test
	public void debugDialogShowsAndTheMenusStoreShotsWriteTheShot() throws Exception {
		MainActivity main = mainScreenInDebugMode();
		Dialog debug = ShadowDialog.getLatestDialog();
		// The first entry being "Server" is how the test tells the debug dialog apart from any
		// other dialog that could be the latest one.
		assertEquals("Server", ((ListView) debug.findViewById(yo.app.R.id.list)).getAdapter().getItem(0).toString());
		debug.dismiss();

		ListView menu = storeShotsMenu(main);
		// "Village, Current, Summer, day", then "Start shots process"
		menu.performItemClick(null, 0, 0);
		// The last position is used instead of a fixed index, so the click still reaches "Start
		// shots process" if presets are added above it.
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);

		// Picking the preset at position 0 gives p1.png, while the second test, which picks none,
		// gets p0.png. The folder is "ar", matching the @Config qualifier.
		File shot = new File(Environment.getExternalStorageDirectory(), ThreadSession.appName + "/store_shots/ar/p1.png");
		// The shot is written after the click returns, so the test polls until the file exists.
		LocationOrganizerTest.waitFor(shot::isFile);
		// A zero-byte file would already pass isFile, so the length check is what proves an image
		// was actually written.
		assertTrue(shot.length() > 0);
	}

	@Test
	public void shotsProcessStartedBeforeAnyShotWritesTheShot() throws Exception {
		MainActivity main = mainScreenInDebugMode();
		ShadowDialog.getLatestDialog().dismiss();

		ListView menu = storeShotsMenu(main);
		// "Start shots process" with no numbered shot picked: the current scene is shot as it is.
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);

		// With no preset picked, the shot is named p0 rather than p1.
		File shot = new File(Environment.getExternalStorageDirectory(), ThreadSession.appName + "/store_shots/ar/p0.png");
		LocationOrganizerTest.waitFor(shot::isFile);
		assertTrue(shot.length() > 0);
	}

	/** The main screen in debug mode, and its debug dialog showing. */
	private static MainActivity mainScreenInDebugMode() throws Exception {
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		// Every server call from here on goes to the stub, which the @After stops.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		// Without this grant, the shots process has no permission to write its PNG under external
		// storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The switch the About page's hidden taps turn on.
		DebugPrefs.setEnabled(true);
		// setup() takes the activity through create, start and resume, as a launcher start would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The fragment and its GL controller appear only after the activity starts, so both are
		// polled before use.
		LocationOrganizerTest.waitFor(() -> main.getFragment() != null && main.getFragment().getGlController() != null);
		MainAppController app = main.getFragment().getGlController();
		// The scene is on the screen, laid out, with its landscape and weather.
		LocationOrganizerTest.waitFor(() -> app.getStageHolder() != null && app.getStageHolder().debugView != null && app.getStageHolder().debugView.yoStage != null
				&& app.getStageHolder().debugView.yoStage.isContentVisible() && !Float.isNaN(app.getStageHolder().debugView.yoStage.getWidth())
				&& app.getStageHolder().debugView.yoStage.getLandscape() != null && app.getLocationHolder().getMomentModel().weather.have);

		// The debug dialog appears on its own after the scene loads, and callers read it through
		// ShadowDialog.getLatestDialog, so it must be showing before this returns.
		LocationOrganizerTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** The overflow menu from the app bar's item: More, then Store screenshots. */
	private static ListView storeShotsMenu(MainActivity main) throws Exception {
		MainActivityTest.openMenu(main);
		// Action 4 opens the "More" submenu, and action 14 inside it is "Store screenshots". Both
		// are matched by MenuEntry.action, not by position.
		tap(4);
		tap(14);
		// Dismissing the popup leaves the store screenshots dialog as the latest dialog, which the
		// next line reads its list from.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		return ShadowDialog.getLatestDialog().findViewById(yo.app.R.id.list);
	}

	/** Taps the open overflow menu's entry for an action. */
	private static void tap(int action) {
		// Always the latest popup, so after tap(4) the second call searches the submenu rather
		// than the first menu.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ObserverPanel.MenuEntry) list.getAdapter().getItem(i)).action == action) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails right here, naming the missing action, instead of failing later on a dialog that
		// never opened.
		throw new AssertionError("no menu entry " + action);
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}
}
