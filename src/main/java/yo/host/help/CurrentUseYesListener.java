/*
 * Yes answer to the current-provider question: clears the session's current provider id, and the
 * forecast id when the extra offer was accepted, before storing the choice.
 */
package yo.host.help;

import android.content.DialogInterface;

class CurrentUseYesListener implements DialogInterface.OnClickListener {
    final HelpController controller;
    final String providerId;

    CurrentUseYesListener(HelpController controller, String providerId) {
        this.controller = controller;
        this.providerId = providerId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.controller.setCurrentProvider(this.providerId, true);
    }
}
