/*
 * When the dialog is dismissed, posts a RestorePlayTask to the host's GL thread, which reapplies
 * the saved playback state there.
 */
package app;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    DismissListener(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.host.glThread.post(new RestorePlayTask(this));
    }
}
