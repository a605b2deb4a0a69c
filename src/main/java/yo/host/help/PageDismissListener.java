/*
 * Logs the dismissed page and unlocks orientation only if that page is still current or help has
 * ended with currentPage null, so an older page's dismissal leaves the lock in place.
 */
package yo.host.help;

import android.content.DialogInterface;

import app.runtime.AppLog;

class PageDismissListener implements DialogInterface.OnDismissListener {
    final HelpController controller;
    final HelpController.HelpPage page;

    PageDismissListener(HelpController controller, HelpController.HelpPage page) {
        this.controller = controller;
        this.page = page;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.infoFormat("HelpController", "onDismiss: %s", this.page);
        if (this.controller.currentPage == this.page || this.controller.currentPage == null) {
            this.controller.unlockOrientation();
        }
    }
}
