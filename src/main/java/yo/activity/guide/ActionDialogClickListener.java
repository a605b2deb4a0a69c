/*
 * Click handler for a LandscapesGuideBase dialog button: it confirms the guide first and then
 * dismisses the dialog it was built with.
 */
package yo.activity.guide;

import android.app.Dialog;
import android.view.View;

class ActionDialogClickListener implements View.OnClickListener {
    final LandscapesGuideBase owner;

    final Dialog dialog;

    ActionDialogClickListener(LandscapesGuideBase owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.confirm();
        dialog.dismiss();
    }
}
