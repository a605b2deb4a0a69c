/*
 * Click listener for the rationale dialog's Retry button; it requests the permission again through
 * the owning PermissionRequester.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final PermissionRequester owner;

    RetryClickListener(PermissionRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.requestPermission();
    }
}
