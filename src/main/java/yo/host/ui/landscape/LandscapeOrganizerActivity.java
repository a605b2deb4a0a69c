/*
 * Hosts the landscape organizer fragment and returns the user's selection to the caller as an
 * activity result. createFragment hands the launch intent's extras to the fragment and registers a
 * ViewModelFragmentCallback. That callback gets the view model from the fragment and routes
 * selection data back to handleSelection.
 */
package yo.host.ui.landscape;

import android.content.Intent;
import android.os.Bundle;

import app.ui.SingleFragmentActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.data.LandscapeIntentData;

public class LandscapeOrganizerActivity extends SingleFragmentActivity<LandscapeOrganizerFragment> {

    /**
     * Set by ViewModelFragmentCallback once the fragment is delivered; null before that.
     */
    LandscapeOrganizerViewModel viewModel;

    public LandscapeOrganizerActivity() {
        super(AppHost.getInstance().uiController, R.id.fragment_placeholder);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.landscape_organizer_activity);
    }

    @Override
    protected LandscapeOrganizerFragment createFragment(Bundle savedInstanceState) {
        LandscapeOrganizerFragment fragment = new LandscapeOrganizerFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.lifecycleListeners.add(new ViewModelFragmentCallback(this));
        return fragment;
    }

    void handleSelection(LandscapeIntentData data) {
        Intent intent = new Intent();
        data.writeToIntent(intent);
        // The selection's pageIndex is used as the result code, and the rest of the selection
        // travels in the intent.
        finishWithResult(data.pageIndex, intent);
    }

    protected void finishWithResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }
}
