/*
 * Given the landscape organizer fragment, attaches the main fragment's observers to its view
 * model's result and state LiveData.
 */
package yo.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import app.runtime.event.ValueListener;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;

class OrganizerViewModelCallback implements ValueListener<Fragment>{

	final MainFragment fragment;

	OrganizerViewModelCallback(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onValue(Fragment fragment) {
		// The view model is scoped to the passed fragment, not to MainFragment. MainFragment is
		// the lifecycle owner, so both observers are removed when it is destroyed.
		LandscapeOrganizerViewModel viewModel = ViewModelProviders.of(fragment).get(LandscapeOrganizerViewModel.class);

		LiveData resultData = viewModel.getResultLiveData();
		resultData.observe(this.fragment, this.fragment.landscapeResultObserver);

		LiveData busyViewModel = viewModel.getStateLiveData();
		busyViewModel.observe(this.fragment, this.fragment.landscapeStateObserver);
	}
}
