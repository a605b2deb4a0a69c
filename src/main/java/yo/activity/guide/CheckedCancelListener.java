/*
 * When the guide dialog is cancelled, copies the check box state into the owner's dontShowAgain
 * flag and then cancels the guide.
 */
package yo.activity.guide;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckedCancelListener implements DialogInterface.OnCancelListener {
    final LandscapesGuideBase owner;

    final CheckBox box;

    CheckedCancelListener(LandscapesGuideBase owner, CheckBox box) {
        this.owner = owner;
        this.box = box;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Set before cancel() so the owner acts on the user's latest choice.
        owner.dontShowAgain = box.isChecked();
        owner.cancel();
    }
}
