/*
 * Trial button handler: runs the supplied unlock action, then cancels the dialog, which also runs
 * the dialog's dismiss listener. The action comes in as a constructor argument rather than from
 * the controller.
 */
package yo.host.dialogs;

import android.app.Dialog;
import android.view.View;

class TryButtonListener implements View.OnClickListener {
    final Runnable action;
    final Dialog dialog;
    final PaidFeatureDialog controller;

    TryButtonListener(PaidFeatureDialog controller, Runnable action, Dialog dialog) {
        this.controller = controller;
        this.action = action;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.action.run();
        this.dialog.cancel();
    }
}
