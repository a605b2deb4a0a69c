/*
 * Hosts the TV settings steps. The root screen is added once the app host is ready. Back presses
 * go through the current step, so a settings screen with pending changes can keep the user in
 * place, for example while one of its dialogs is shown.
 */
package yo.tv.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepFragment;

import yo.host.AppHost;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TvSettingsActivity extends Activity {

    /**
     * Set in onDestroy and read by the deferred root-fragment task, which skips its work on a
     * destroyed activity.
     */
    boolean destroyed;

    @Override
    public void onBackPressed() {
        GuidedStepFragment guidedStep = GuidedStepFragment.getCurrentGuidedStepFragment(this.getFragmentManager());
        if (guidedStep == null) {
            super.onBackPressed();
            return;
        }
        if (guidedStep instanceof BaseSettingsFragment) {
            BaseSettingsFragment settings = (BaseSettingsFragment) guidedStep;
            // True means the step is handling the back press itself, so the press is consumed
            // here.
            if (settings.hasPendingChanges()) return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHost.getInstance().runWhenReady(new RootFragmentRunnable(this, savedInstanceState));
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
