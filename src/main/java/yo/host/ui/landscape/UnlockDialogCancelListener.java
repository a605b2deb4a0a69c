/*
 * Cancellation listener for the unlock dialog, held with the organizer fragment; its handler takes
 * no action.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class UnlockDialogCancelListener implements DialogInterface.OnCancelListener {
    final LandscapeOrganizerFragment fragment;

    UnlockDialogCancelListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
