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
        // Action 1 is ACTION_UP and key code 4 is KEYCODE_BACK, so the step happens once per
        // press.
        if (event.getAction() == 1 && event.getKeyCode() == 4) {
            this.controller.goBack();
        }
        // Returning false leaves the key unconsumed, so the dialog still handles Back itself.
        return false;
    }
}
