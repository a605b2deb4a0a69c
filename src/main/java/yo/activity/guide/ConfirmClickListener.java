/*
 * Button handler for the NewLandscapesGuide dialog: it confirms the guide and then dismisses the
 * dialog it holds.
 */
package yo.activity.guide;

import android.app.Dialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final NewLandscapesGuide owner;

    final Dialog dialog;

    ConfirmClickListener(NewLandscapesGuide owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.confirm();
        dialog.dismiss();
    }
}
