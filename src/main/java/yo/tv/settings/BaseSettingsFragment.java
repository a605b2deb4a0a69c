/*
 * Abstract base for settings screens. goBack pops the fragment back stack only when the host is
 * TvSettingsActivity, and subclasses must report whether they hold pending changes.
 */
package yo.tv.settings;

import android.app.Activity;
import android.support.v17.leanback.app.GuidedStepFragment;

/**
 * Base settings fragment for Android TV.
 */
public abstract class BaseSettingsFragment extends GuidedStepFragment {

	protected void goBack() {
		Activity activity = getActivity();
		if (activity instanceof TvSettingsActivity) {
			((TvSettingsActivity)activity).getFragmentManager().popBackStack();
		}
	}

	public abstract boolean hasPendingChanges();
}
