/*
 * Fires weatherChangeEvent with a null payload when a help dialog closes by any path other than
 * dismissDialog, which detaches this listener first.
 */
package yo.host.help;

import android.content.DialogInterface;

class ControllerDismissListener implements DialogInterface.OnDismissListener {
    final HelpController controller;

    ControllerDismissListener(HelpController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.controller.weatherChangeEvent.dispatch(null);
    }
}
