/*
 * Handles a tap on the unlock control by asking the organizer's view model to start unlocking the
 * landscape.
 */
package yo.host.ui.landscape;

import android.view.View;

class UnlockClickListener implements View.OnClickListener {
    final LandscapeOrganizerFragment fragment;

    UnlockClickListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.viewModel.unlockLandscape();
    }
}
