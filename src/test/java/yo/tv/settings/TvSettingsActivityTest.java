/*
 * Starts TvSettingsActivity on the television qualifier after the host has loaded, walks its
 * leanback guided steps by clicking action rows, and checks SoundOptions and the action's
 * description. Fragment transactions run straight after each step change, so the current step can
 * be read at once.
 */
package yo.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.SoundOptions;
import yo.host.ui.location.organizer.LocationOrganizerTest;

/**
 * On TV a sound volume picked in the settings steps is stored, and the settings menu shows it when
 * the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class, qualifiers = "television")
public class TvSettingsActivityTest {

	/** Clicks the action's row as the user does with the remote's centre key. */
	private static void click(GuidedStepFragment step, long actionId) {
		// The rows are the second child of the step's view, in the same order as getActions, so an
		// action's index in that list picks its row. An id with no matching action fails the test.
		ViewGroup actions = (ViewGroup) ((ViewGroup) step.getView()).getChildAt(1);
		for (int i = 0; i < step.getActions().size(); i++) {
			if (step.getActions().get(i).getId() == actionId) {
				actions.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no action " + actionId);
	}

	@Test
	public void soundChoiceIsStoredAndShown() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().uiController.isLoaded());
		TvSettingsActivity activity = Robolectric.buildActivity(TvSettingsActivity.class).setup().get();
		// Idles the main looper so the first step is in place before it is looked up.
		ShadowLooper.idleMainLooper();
		GuidedStepFragment root = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
		assertTrue(root instanceof SettingsFragment);

		// Action 3 of the root step opens the sound step, and action 3 of the sound step sets the
		// volume to 0.3.
		click(root, 3);
		activity.getFragmentManager().executePendingTransactions();
		GuidedStepFragment sound = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
		assertTrue(sound instanceof SoundFragment);
		click(sound, 3);
		assertEquals(0.3f, SoundOptions.getVolume(), 0.001f);

		// Back as the platform's Activity does it (pops the step); Robolectric's shadow only finishes.
		activity.getFragmentManager().popBackStack();
		activity.getFragmentManager().executePendingTransactions();
		GuidedStepFragment back = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
		GuidedAction soundAction = back.getActions().get(back.findActionPositionById(3));
		// Back on the root step, the stored volume of 0.3 shows as the description "30%".
		assertEquals("30%", soundAction.getDescription().toString());
	}
}
