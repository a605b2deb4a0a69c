/*
 * Hosts the location picker as a single-fragment activity, giving its base class the app-wide UI
 * controller and the fragment_placeholder id, and creating a LocationPickerFragment as its
 * fragment.
 */
package yo.host.ui.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.ui.SingleFragmentActivity;

import yo.app.R;
import yo.host.AppHost;

public class LocationPickerActivity extends SingleFragmentActivity {
    public LocationPickerActivity() {
        super(AppHost.getInstance().uiController, R.id.fragment_placeholder);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.location_picker_activity);
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new LocationPickerFragment();
    }

    @Override
    protected void superBackPressed() {
        // Passing 0 for both animations makes a back exit as abrupt as the finish in
        // LocationResultListener.
        super.superBackPressed();
        // turn off animation
        overridePendingTransition(0, 0);
    }
}
