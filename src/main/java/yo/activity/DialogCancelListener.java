/*
 * Button click listener tied to an ObserverPanel that cancels a dialog on click.
 */
package yo.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final ObserverPanel dialog;

    DialogCancelListener(ObserverPanel dialog) {
        this.dialog = dialog;
    }

    /**
     * The parameter named dialog hides the field, so the cancelled dialog is the one that was
     * clicked.
     */
    public void onClick(DialogInterface dialog, int value) {
        dialog.cancel();
    }
}
