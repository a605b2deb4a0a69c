/*
 * Click handler for the feature image, acting like the Get Full Version button: it opens the promo
 * for the controller's promoId, then dismisses the dialog.
 */
package yo.host.dialogs;

import android.app.Dialog;
import android.view.View;

class ImageOpenStoreListener implements View.OnClickListener {
    final PaidFeatureDialog controller;
    final Dialog dialog;

    ImageOpenStoreListener(PaidFeatureDialog controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        StoreLinks.openPromo(this.controller.activity, this.controller.promoId);
        this.dialog.dismiss();
    }
}
