/*
 * Shows the soft keyboard when a view gains focus and hides it when focus leaves.
 */
package yo.activity;

import android.view.View;

class FocusListener implements View.OnFocusChangeListener {
    final ObserverPanel dialog;

    FocusListener(ObserverPanel dialog) {
        this.dialog = dialog;
    }

    public void onFocusChange(View view, boolean b) {
        // Posting to the view runs the keyboard toggle later on the UI thread, outside the focus
        // callback.
        view.post(new KeyboardToggleRunnable(this, b, view));
    }
}
