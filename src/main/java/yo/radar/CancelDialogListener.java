/*
 * Dialog cancel listener that keeps a reference to the fragment but takes no action when the
 * dialog is cancelled.
 */
package yo.radar;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    private final RadarFragment fragment;

    CancelDialogListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
