/*
 * Passes each visibility flag for the restore button to the organizer fragment, which animates the
 * button accordingly.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

class RestoreButtonObserver implements Observer<Boolean> {
    final LandscapeOrganizerFragment fragment;

    RestoreButtonObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean visible) {
        fragment.animateRestoreButton(visible);
    }
}
