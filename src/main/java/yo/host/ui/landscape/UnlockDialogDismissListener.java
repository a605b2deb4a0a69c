/*
 * Clears the organizer fragment's unlock dialog reference when that dialog is dismissed, for any
 * reason.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class UnlockDialogDismissListener implements DialogInterface.OnDismissListener {
    final LandscapeOrganizerFragment fragment;

    UnlockDialogDismissListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.unlockDialog = null;
    }
}
