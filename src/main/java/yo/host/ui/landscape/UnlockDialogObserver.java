/*
 * Forwards each DialogOptions emission for unlocking to the organizer fragment, which updates the
 * unlock dialog to match it.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.DialogOptions;

class UnlockDialogObserver implements Observer<DialogOptions> {
    final LandscapeOrganizerFragment fragment;

    UnlockDialogObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(DialogOptions dialogOptions) {
        fragment.updateUnlockDialog(dialogOptions);
    }
}
