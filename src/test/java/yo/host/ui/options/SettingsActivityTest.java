/*
 * Drives the settings screens through their PreferenceFragmentCompat, found by fragmentOf() at
 * android.R.id.content. The hub test taps each key and checks which activity the tap started. The
 * subscriber test records a purchase, refreshes the license, builds the hub, then clears the
 * purchase again. The wallpaper test flips one switch, runs the activity to destroy, checks the
 * stored value and reopens the screen. Every test first waits for the host to load.
 */
package yo.host.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import yo.daydream.DreamSettingsActivityForApp;
import yo.host.AppHost;
import yo.host.License;
import yo.host.YoApplication;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.wallpaper.WallpaperSettingsActivity;
import yo.wallpaper.WallpaperSettingsActivityForApp;
import yo.wallpaper.model.settings.WallpaperSettings;

/**
 * The settings hub opens each of its screens and shows a subscriber the unlimited entry; a setting
 * changed on a screen is stored and shown again when the screen comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class SettingsActivityTest {

	/**
	 * The cast fails if the fragment at android.R.id.content is not a PreferenceFragmentCompat.
	 */
	private static PreferenceFragmentCompat fragmentOf(android.support.v4.app.FragmentActivity activity) {
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void hubOpensItsScreens() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceFragmentCompat fragment = fragmentOf(activity);
		// keys and screens are parallel arrays: key i must start screens[i], and the key is the
		// failure message.
		String[] keys = {"units", "notification", "wallpaper", "widgets", "dream", "advanced", "about", "weather"};
		Class<?>[] screens = {UnitsSettingsActivity.class, NotificationSettingsActivity.class, WallpaperSettingsActivityForApp.class, WidgetSettingsActivity.class,
				DreamSettingsActivityForApp.class, AdvancedActivity.class, AboutActivity.class, WeatherSettingsActivity.class};
		for (int i = 0; i < keys.length; i++) {
			fragment.findPreference(keys[i]).performClick();
			// getNextStartedActivity consumes the intent, so each round sees only the one its own
			// click started; a click that starts nothing gives null and fails.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(keys[i], screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void aSubscriberSeesTheUnlimitedEntry() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		// The purchase and license refresh happen before the hub is built, so the hub is built for
		// a subscriber. The purchase is cleared and the license refreshed again right after, so
		// later tests do not see a subscription.
		BillingClient.recordPurchaseForTest(License.SKU_SUBSCRIPTION);
		AppHost.getInstance().getModel().getLicenseManager().refresh();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		BillingClient.clearPurchasesForTest();
		AppHost.getInstance().getModel().getLicenseManager().refresh();
		// The first list row is read after the purchase was cleared; the test expects it to still
		// show the entry built while subscribed.
		View row = fragmentOf(activity).getListView().getChildAt(0);
		assertEquals("YoWindow Unlimited", ((TextView) row.findViewById(yo.app.R.id.title)).getText().toString());
		assertEquals("No ads. Remove limitations.", ((TextView) row.findViewById(yo.app.R.id.summary)).getText().toString());
	}

	@Test
	public void changedWallpaperSettingIsStoredAndReadBack() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		ActivityController<WallpaperSettingsActivity> controller = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup();
		SwitchPreferenceCompat centered = (SwitchPreferenceCompat) fragmentOf(controller.get()).findPreference("centered");
		// Setting the opposite of the stored value makes the check meaningful whatever the
		// starting state.
		centered.setChecked(!WallpaperSettings.isCentered());
		boolean chosen = centered.isChecked();
		// The stored value is read only after the activity is destroyed, then a new activity must
		// show the same state.
		controller.pause().stop().destroy();
		assertEquals(chosen, WallpaperSettings.isCentered());

		WallpaperSettingsActivity again = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
		assertTrue(((SwitchPreferenceCompat) fragmentOf(again).findPreference("centered")).isChecked() == chosen);
	}

	@Test
	public void widgetsScreenOpensWithItsPreview() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		fragmentOf(hub).findPreference("widgets").performClick();
		// The widgets screen is built from the intent the hub started, so it gets the same extras
		// a real launch would.
		WidgetSettingsActivity widgets = Robolectric.buildActivity(WidgetSettingsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		assertEquals("Widgets", widgets.getTitle().toString());
	}
}
