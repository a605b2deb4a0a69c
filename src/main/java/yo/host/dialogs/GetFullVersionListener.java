/*
 * Handles the paid-feature dialog's "Get Full Version" button: opens the promo for the
 * controller's promoId through StoreLinks.openPromo, then dismisses the dialog, which runs its
 * dismiss listener.
 */
package yo.host.dialogs;

import android.app.Dialog;
import android.view.View;

class GetFullVersionListener implements View.OnClickListener {
    final PaidFeatureDialog controller;
    final Dialog dialog;

    GetFullVersionListener(PaidFeatureDialog controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        StoreLinks.openPromo(this.controller.activity, this.controller.promoId);
        this.dialog.dismiss();
    }
}
