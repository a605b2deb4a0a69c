/*
 * Checks that the unit system chosen on the Units screen reaches the main screen. MainActivity is
 * started with the GL surface shadowed, and the test waits for the location's weather and the HUD
 * temperature. After confirming the screen does not show rounded Celsius, it picks item 1 on the
 * unit_system preference. It then checks the summary and the stored options, and waits for the HUD
 * to switch. temperatureOf() walks the debug HUD chain and returns null until every link exists.
 */
package yo.host.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.display.text.TextField;
import app.debug.DebugScreenHolder;
import app.json.JsonUtil;
import main.app.phone.HudCompass;
import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.host.storage.Options;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.model.MomentWeather;
import yo.server.YoServerStub;

/**
 * A unit system picked on the Units screen is stored in the options and reaches the main screen's
 * temperature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, shadows = ShadowGLSurfaceView.class)
public class UnitsSettingsActivityTest {

	@Test
	public void pickedUnitSystemShowsInTheMainScreenTemperature() throws Exception {
		AppHost host = AppHost.getInstance();
		LocationOrganizerTest.waitFor(() -> host.uiController.isLoaded());
		// There is no @Before here, so the stub is started inside the test; @After still stops it.
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The fragment, GL controller and location holder are created after setup, so the whole
		// chain is awaited.
		LocationOrganizerTest.waitFor(() -> main.getFragment() != null && main.getFragment().getGlController() != null && main.getFragment().getGlController().getLocationHolder() != null);
		MainFragment fragment = main.getFragment();
		MomentWeather weather = fragment.getGlController().getLocationHolder().getMomentModel().weather;
		// Waits for loaded weather and a temperature text ending in "°" before comparing.
		LocationOrganizerTest.waitFor(() -> weather.have && temperatureOf(fragment) != null && temperatureOf(fragment).getText().endsWith("°"));
		// The weather holds Celsius; the screen starts in the locale's system (USA).
		String celsius = Math.round(weather.temperature.value) + "°";
		// The text must differ from the rounded Celsius value, which shows the screen starts in
		// another system.
		assertNotEquals(celsius, temperatureOf(fragment).getText());

		ActivityController<UnitsSettingsActivity> units = Robolectric.buildActivity(UnitsSettingsActivity.class).setup();
		UnitsSettingsActivity.UnitsFragment unitsFragment = (UnitsSettingsActivity.UnitsFragment) units.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		unitsFragment.findPreference("unit_system").performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the picker dialog must set the summary to "Metric".
		shadowOf(picker).clickOnItem(1);
		assertEquals("Metric", unitsFragment.findPreference("unit_system").getSummary().toString());
		// After the screen is destroyed, the options data must hold "metric" under
		// unitSystem.selected.
		units.pause().stop().destroy();
		assertEquals("metric", JsonUtil.getString(JsonUtil.getObject(Options.getMainThreadInstance().getData(), "unitSystem"), "selected"));

		// The main screen updates without being rebuilt; the wait ends when the HUD shows the
		// rounded Celsius text.
		LocationOrganizerTest.waitFor(() -> celsius.equals(temperatureOf(fragment).getText()));
	}

	/**
	 * Returns null while the holder, debugView, compass or indicator is missing, so waitFor
	 * conditions can call it before the HUD exists.
	 */
	private static TextField temperatureOf(MainFragment fragment) {
		DebugScreenHolder holder = fragment.getGlController().getStageHolder();
		HudCompass compass = holder == null || holder.debugView == null ? null : holder.debugView.getCompass();
		return compass == null || compass.getTemperatureIndicator() == null ? null : compass.getTemperatureIndicator().getTxt();
	}

	/**
	 * Stops the stub started inside the test.
	 */
	@After
	public void stopServer() {
		YoServerStub.stop();
	}
}
