package yo.host.help;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Steps one level up the page tree when Back is released.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final HelpController controller;

    BackKeyListener(HelpController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of Back counts, so the step happens once per press.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.controller.goBack();
        }
        // Returning false leaves the key unconsumed, so the dialog still handles Back itself.
        return false;
    }
}
