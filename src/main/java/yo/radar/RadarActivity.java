/*
 * Activity that hosts the radar screen. It hands the app host's UI controller and the fragment
 * container id to its single-fragment base. It hides the action bar, inflates the map layout and
 * supplies a new RadarFragment.
 */
package yo.radar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.InflateException;
import android.widget.Toast;

import app.locale.RsLocale;
import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;

public class RadarActivity extends SingleFragmentActivity {
    public RadarActivity() {
        // AppHost's instance is read during construction, so it must already be available when the
        // activity is created.
        super(AppHost.getInstance().uiController, R.id.fragment_container);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // If the layout fails to inflate, the exception is caught, a translated error toast is
        // shown and the activity finishes.
        try {
            setContentView(R.layout.activity_map);
        } catch (InflateException e) {
            Toast.makeText(this, RsLocale.translate("Error"), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected Fragment createFragment(Bundle bundle) {
        return new RadarFragment();
    }
}
