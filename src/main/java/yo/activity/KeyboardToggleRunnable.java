/*
 * Shows or hides the soft keyboard for one view through InputMethodManager, using the context of
 * the owning listener's panel.
 */
package yo.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyboardToggleRunnable implements Runnable {
    final FocusListener owner;
    final boolean show;
    final View view;

    KeyboardToggleRunnable(FocusListener owner, boolean show, View view) {
        this.owner = owner;
        this.show = show;
        this.view = view;
    }

    public void run() {
        InputMethodManager systemService = (InputMethodManager) this.owner.dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.show) {
            // Shows the keyboard for this view with the flag value given here.
            systemService.showSoftInput(this.view, 1);
        } else {
            // Hiding goes by the view's window token, so it acts on the window that holds the
            // view.
            systemService.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
        }
    }
}
