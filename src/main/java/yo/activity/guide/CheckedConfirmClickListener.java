/*
 * Confirm-button handler for a LandscapesGuideBase dialog with a check box: records the box state
 * in dontShowAgain, confirms the guide, then dismisses the dialog.
 */
package yo.activity.guide;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

class CheckedConfirmClickListener implements View.OnClickListener {
    final LandscapesGuideBase owner;

    final CheckBox box;

    final Dialog dialog;

    CheckedConfirmClickListener(LandscapesGuideBase owner, CheckBox box, Dialog dialog) {
        this.owner = owner;
        this.box = box;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Recorded first so confirm() sees the current choice.
        owner.dontShowAgain = box.isChecked();
        owner.confirm();
        dialog.dismiss();
    }
}
