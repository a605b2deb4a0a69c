/*
 * Sets the controller's cancelled flag when the progress dialog is cancelled, so the capture and
 * save steps that poll it stop early.
 */
package yo.activity;

import android.content.DialogInterface;

class ShareCancelListener implements DialogInterface.OnCancelListener {
    final ShareController shareController;

    ShareCancelListener(ShareController shareController) {
        this.shareController = shareController;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.shareController.cancelled = true;
    }
}
