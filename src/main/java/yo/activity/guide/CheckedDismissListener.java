/*
 * Copies the check box state into the owner's dontShowAgain flag whenever the dialog is dismissed,
 * whatever the route, without confirming or cancelling the guide.
 */
package yo.activity.guide;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckedDismissListener implements DialogInterface.OnDismissListener {
    final LandscapesGuideBase owner;

    final CheckBox box;

    CheckedDismissListener(LandscapesGuideBase owner, CheckBox box) {
        this.owner = owner;
        this.box = box;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.dontShowAgain = box.isChecked();
    }
}
