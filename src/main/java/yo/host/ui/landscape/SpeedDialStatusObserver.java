/*
 * Forwards each LandscapeStatus from the view model, null included, to
 * SpeedDialFragment.updateStatus, which handles a null as an inactive status.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import yo.host.ui.landscape.viewmodel.data.LandscapeStatus;

class SpeedDialStatusObserver implements Observer<LandscapeStatus> {
    final SpeedDialFragment fragment;

    SpeedDialStatusObserver(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable LandscapeStatus status) {
        fragment.updateStatus(status);
    }
}
