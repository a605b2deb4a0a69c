/*
 * No answer to the current-provider question: stores the chosen provider and applies changes
 * without first clearing the session's current provider id.
 */
package yo.host.help;

import android.content.DialogInterface;

class CurrentUseNoListener implements DialogInterface.OnClickListener {
    final HelpController controller;
    final String providerId;

    CurrentUseNoListener(HelpController controller, String providerId) {
        this.controller = controller;
        this.providerId = providerId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.setCurrentProvider(this.providerId, false);
    }
}
