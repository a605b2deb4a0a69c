/*
 * Dialog cancel listener whose onCancel does nothing; the stored owner is kept but never read
 * here.
 */
package app;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {
    EmptyCancelListener(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
