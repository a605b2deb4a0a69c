/*
 * Declines the extra forecast offer and continues with the current-provider choice alone, which
 * may still ask whether to apply it.
 */
package yo.host.help;

import android.content.DialogInterface;

class ForecaUseNoListener implements DialogInterface.OnClickListener {
    final HelpController controller;
    final String providerId;

    ForecaUseNoListener(HelpController controller, String providerId) {
        this.controller = controller;
        this.providerId = providerId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.applyCurrentProvider(this.providerId);
    }
}
