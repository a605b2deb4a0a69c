/*
 * Runs once the app host is ready and adds the root settings step to the activity's content view.
 */
package yo.tv.settings;

import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepFragment;

class RootFragmentRunnable implements Runnable {
	final TvSettingsActivity activity;
	final Bundle savedState;

	RootFragmentRunnable(TvSettingsActivity activity, Bundle savedState) {
		this.activity = activity;
		this.savedState = savedState;
	}

	@Override
    public void run() {
        // Skips the work if the activity was destroyed while waiting for the host.
        if (activity.destroyed) return;
        // With saved state the fragment manager restores the existing steps itself, so a root is
        // added only on a fresh start.
        if (savedState == null) {
            GuidedStepFragment.addAsRoot(activity, new SettingsFragment(), android.R.id.content);
        }
    }
}
