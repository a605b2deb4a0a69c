package yo.host.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.locale.RsLocale;
import yo.app.R;

/**
 * For the free edition a paid feature's dialog offers the full version and, while trial days are
 * left, the trial; buying goes to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidFeatureDialogTest {

	@Before
	public void setLocale() {
		RsLocale.setSystemLocale("en");
		RsLocale.setLocale("en");
	}

	@Test
	public void freeEditionIsOfferedTrialAndBuy() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noTrialBoxWithoutDaysLeft() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new PaidFeatureDialog(activity, "Radar", "", 3).showDialog(null);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.trial_box).getVisibility());
	}
}
