/*
 * Click listener for the rationale dialog's Cancel button; it makes the owning PermissionRequester
 * run its denial callback, if one is set.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PermissionRequester owner;

    CancelClickListener(PermissionRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.notifyDenied();
    }
}
