/*
 * Handles the "Not now" link by dismissing the dialog, which runs its dismiss listener without
 * unlocking anything.
 */
package yo.host.dialogs;

import android.app.Dialog;
import android.view.View;

class NotNowListener implements View.OnClickListener {
    final PaidFeatureDialog controller;
    final Dialog dialog;

    NotNowListener(PaidFeatureDialog controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
