/*
 * Button listener for the unlock dialog, held with the organizer fragment; its handler ignores the
 * click and does nothing.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class UnlockDialogClickListener implements DialogInterface.OnClickListener {
    final LandscapeOrganizerFragment fragment;

    UnlockDialogClickListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
