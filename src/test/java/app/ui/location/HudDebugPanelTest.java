/*
 * Starts the app against a stub server with debug mode and the "Debug panel" switch on, waits for
 * the main scene to load and the panel to show on the HUD control layer, then uses the start's
 * debug dialog and the panel's first button. Reads of the display tree go through onGl, and the
 * tap goes through swipe, both from HudTimeControlsTest. setDebugPanel changes the preference
 * through the real settings screen. The @After tears down the main screen and the stub.
 */
package app.ui.location;

import static app.ui.location.HudTimeControlsTest.box;
import static app.ui.location.HudTimeControlsTest.onGl;
import static app.ui.location.HudTimeControlsTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yo.host.ui.location.organizer.LocationOrganizerTest.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.MainAppController;
import app.display.DisplayContainer;
import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.DebugPrefs;
import yo.host.ui.options.DebugSettingsActivity;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * The debug screen's "Debug panel" switch puts the debug panel on the main screen's HUD; its "pr"
 * button picks the debug precipitation the scene then shows, and the switch turned off hides it.
 * The debug dialog of the same start cleans the landscape cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class HudDebugPanelTest {
	private ActivityController<MainActivity> screen;

	@Test
	public void debugPanelSwitchShowsThePanelItsPrecipitationButtonSetsTheWeatherAndTheDialogCleansLandscapes() throws Exception {
		waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		// The switch the About page's hidden taps turn on, then the debug screen's "Debug panel".
		DebugPrefs.setEnabled(true);
		// Set before the main screen is built, so the panel is expected to show from its start.
		setDebugPanel(true);
		screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		waitFor(() -> screen.get().getFragment() != null && screen.get().getFragment().getGlController() != null);
		MainAppController app = screen.get().getFragment().getGlController();
		waitFor(() -> app.getLocationHolder() != null && app.getLocationHolder().getMomentModel().weather.have && app.getStageHolder().debugView != null
				&& app.getStageHolder().debugView.getControlLayer() != null);
		DisplayContainer layer = app.getStageHolder().debugView.getControlLayer();
		// The check runs through onGl on the GL thread, and also waits until the wait screen is no
		// longer visible.
		waitFor(() -> onGl(app, () -> layer.getChildByName("Debug Panel") != null && layer.getChildByName("Debug Panel").isVisible()
				&& !app.getStageHolder().waitScreen.isVisible()));

		// The start's debug dialog: "Clean landscape cache" empties the folder landscapes download to.
		File downloaded = LandscapeServer.resolveFile("landscape/m_1/landscape.ywlj");
		// Both calls return true only if neither the folders nor the file existed before, so the
		// test starts from no cached landscape.
		assertTrue(downloaded.getParentFile().mkdirs() && downloaded.createNewFile());
		// "Server" as the first entry identifies the debug dialog.
		waitFor(() -> list() != null && "Server".equals(list().getAdapter().getItem(0).toString()));
		// Position 6 is the dialog's "Clean landscape cache" entry.
		list().performItemClick(null, 6, 6);
		// The whole "landscape" folder is gone, not just the file made above.
		assertFalse(LandscapeServer.resolveFile("landscape").exists());

		// A tap on the panel's "pr" button opens the precipitation list; "heavy" goes into the scene.
		float[] pr = onGl(app, () -> box(((DisplayContainer) layer.getChildByName("Debug Panel")).getChildAt(0)));
		// Start and end points are the same with 0 as the last argument, so this acts as a tap
		// rather than a drag.
		swipe(app.getStageHolder().screen, pr[0] + pr[2] / 2, pr[1] + pr[3] / 2, pr[0] + pr[2] / 2, pr[1] + pr[3] / 2, 0);
		// "default" as the first entry identifies the precipitation list rather than the debug
		// dialog.
		waitFor(() -> list() != null && "default".equals(list().getAdapter().getItem(0).toString()));
		// Position 3 is "heavy".
		list().performItemClick(null, 3, 3);
		waitFor(() -> onGl(app, () -> "heavy".equals(app.getLocationHolder().getMomentModel().weather.sky.precipitation.intensity)));

		// Turning the switch off hides the panel; it stays in the layer, since the next check
		// reads it by name.
		setDebugPanel(false);
		waitFor(() -> onGl(app, () -> !layer.getChildByName("Debug Panel").isVisible()));
	}

	/** The debug screen's "Debug panel" switch, set as a user leaves the screen. */
	private static void setDebugPanel(boolean on) {
		ActivityController<DebugSettingsActivity> debug = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
		// The preference screen is the fragment placed in android.R.id.content.
		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) debug.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		((SwitchPreferenceCompat) settings.findPreference("debug_panel")).setChecked(on);
		// The screen goes through pause, stop and destroy as a user leaving it would, and the
		// preference is checked only after that.
		debug.pause().stop().destroy();
		assertEquals(on, DebugPrefs.isDebugPanelEnabled());
	}

	private static ListView list() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null while no dialog is showing, so the waitFor calls keep polling until the expected
		// list appears.
		return dialog != null && dialog.isShowing() ? dialog.findViewById(yo.app.R.id.list) : null;
	}

	@After
	public void stopScreenAndServer() {
		// Null when the test failed before the main screen was built.
		if (screen != null) screen.pause().stop().destroy();
		YoServerStub.stop();
	}
}
