/*
 * LiveData observer that ends the fragment's progress when the status settles.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeStatus;

/**
 * Hides the progress once the selected landscape finished loading or failed.
 */
class StatusObserver implements Observer<LandscapeStatus> {
    final LandscapeOrganizerFragment fragment;

    StatusObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable LandscapeStatus status) {
        // A null status, or one that is neither loaded nor failed, keeps the progress showing.
        if (status != null && (status.loaded || status.failed)) {
            fragment.hideProgress();
        }
    }
}
