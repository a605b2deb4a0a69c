/*
 * Passes each DialogOptions value emitted by the view model to the organizer fragment, which shows
 * the confirmation dialog it describes.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.DialogOptions;

class ConfirmDialogObserver implements Observer<DialogOptions> {
    final LandscapeOrganizerFragment fragment;

    ConfirmDialogObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(DialogOptions dialogOptions) {
        fragment.showConfirmDialog(dialogOptions);
    }
}
