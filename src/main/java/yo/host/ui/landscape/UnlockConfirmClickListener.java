/*
 * Handles the confirming button of the unlock dialog by calling the view model's confirmUnlock;
 * the button index is ignored.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class UnlockConfirmClickListener implements DialogInterface.OnClickListener {
    final LandscapeOrganizerFragment fragment;

    UnlockConfirmClickListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.viewModel.confirmUnlock();
    }
}
