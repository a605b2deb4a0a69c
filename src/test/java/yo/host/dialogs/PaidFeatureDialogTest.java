/*
 * Opens PaidFeatureDialog in two ways and checks what it shows. The first and last tests build it
 * directly on a plain Activity, with an English locale set in @Before. With days left, the trial
 * box and try button show and the buy button starts an activity; without setDaysLeft, the trial
 * box is gone. The middle test opens the dialog from the main screen's menu after marking an offer
 * an hour old. It checks that pressing the video button closes the dialog without opening another
 * one and leaves the time offset at 0.
 */
package yo.host.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.locale.RsLocale;
import rs.lib.time.TimeUtil;
import robolectric.ShadowGLSurfaceView;
import yo.activity.MainActivity;
import yo.activity.MainActivityTest;
import yo.activity.ObserverPanel;
import yo.app.R;
import yo.host.AppHost;
import yo.host.storage.SettingsPrefs;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.lib.model.server.YoServer;
import yo.server.YoServerStub;

/**
 * For the free edition a paid feature's dialog offers the full version and, while trial days are
 * left, the trial; buying goes to the store. Its video offer opens nothing while no ad loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidFeatureDialogTest {

	@Before
	public void setLocale() {
		// Both the system locale and the app locale are set so that button texts compare against
		// the English strings.
		RsLocale.setSystemLocale("en");
		RsLocale.setLocale("en");
	}

	@Test
	public void freeEditionIsOfferedTrialAndBuy() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The constructor's 3 alone doesn't show the trial box, as the last test shows;
		// setDaysLeft below does.
		PaidFeatureDialog paid = new PaidFeatureDialog(activity, "Radar", "See where rain and clouds are moving.", 3);
		paid.setDaysLeft(3);
		paid.showDialog(null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.trial_box).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.try_button).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.yowindow_box).getVisibility());
		Button buy = dialog.findViewById(R.id.add_button);
		assertEquals("Get Full Version", buy.getText().toString());

		buy.performClick();
		// Buying leaves the app: the click must start another activity, though its intent isn't
		// inspected here.
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(shadows = ShadowGLSurfaceView.class)
	public void watchingAnAdOpensNothingWhenTheAdsStandInHasNone() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		YoServer.geti().setServerUrl(YoServerStub.start(0));
		// A user who was offered the radar an hour ago and has no promo days left: the offer is a video.
		SettingsPrefs.putLong("promo_last_shown_time", TimeUtil.now() - 3600000);
		// timeOffset is set to 0 so the final assertion shows that watching added nothing to it.
		SettingsPrefs.timeOffset = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LocationOrganizerTest.waitFor(() -> main.getFragment() != null && main.getFragment().isAppStarted());
		MainActivityTest.openMenu(main);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Every menu entry is scanned and the one whose action is 12 is clicked; the
			// paid-feature dialog read next is expected to come from it.
			if (((ObserverPanel.MenuEntry) menu.getAdapter().getItem(i)).action == 12) menu.performItemClick(null, i, i);
		}
		Dialog paid = ShadowDialog.getLatestDialog();
		Button watch = paid.findViewById(R.id.watch_reward_video);
		assertEquals("Watch now", watch.getText().toString());

		watch.performClick();
		// The looper runs for a second so that whatever the click posts gets to run before the
		// checks.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The same dialog is still the latest, so no new dialog opened; this one was only
		// dismissed.
		assertSame(paid, ShadowDialog.getLatestDialog());
		assertFalse(paid.isShowing());
		assertEquals(0, SettingsPrefs.timeOffset);
	}

	@After
	public void stopServer() {
		YoServerStub.stop();
	}

	@Test
	public void noTrialBoxWithoutDaysLeft() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new PaidFeatureDialog(activity, "Radar", "", 3).showDialog(null);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.trial_box).getVisibility());
	}
}
