/*
 * LiveData observer that hands each non-null message to the fragment as a toast.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.NamedIndex;

/**
 * Shows the view model's messages (an error while preparing a photo, ...) as toasts.
 */
class ProgressObserver implements Observer<NamedIndex> {
    final LandscapeOrganizerFragment fragment;

    ProgressObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(NamedIndex message) {
        // Null values are skipped, so only real messages reach showToast.
        if (message != null) {
            fragment.showToast(message);
        }
    }
}
