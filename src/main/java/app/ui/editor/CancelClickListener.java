/*
 * Click listener that passes every click, whatever view it came from, to the HomeFragment's
 * onCancel handler.
 */
package app.ui.editor;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    CancelClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        fragment.onCancel();
    }
}
