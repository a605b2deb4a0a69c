/*
 * Receives the organizer fragment from its lifecycle listeners. It gets the view model scoped to
 * that fragment, stores it on the activity, and observes its selection data with the fragment as
 * lifecycle owner. As a result, selections reach handleSelection only while the fragment is
 * started.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;

import app.runtime.event.ValueListener;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;

class ViewModelFragmentCallback implements ValueListener<Fragment> {
    final LandscapeOrganizerActivity activity;

    ViewModelFragmentCallback(LandscapeOrganizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValue(Fragment fragment) {
        activity.viewModel = ViewModelProviders.of(fragment).get(LandscapeOrganizerViewModel.class);
        activity.viewModel.getSelectionData().observe(fragment, new LandscapeSelectionObserver(this));
    }
}
