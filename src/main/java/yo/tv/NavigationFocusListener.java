/*
 * Reports each row's focus change to the NavigationFragment, then passes it to the focus listener
 * the row had before, if the adapter found one, so that behaviour is kept.
 */
package yo.tv;

import android.view.View;

class NavigationFocusListener implements View.OnFocusChangeListener {
    final LocationListAdapter adapter;

    NavigationFocusListener(LocationListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        adapter.navigator.onChildFocusChanged(view, hasFocus);
        if (adapter.originalFocusListener != null) {
            adapter.originalFocusListener.onFocusChange(view, hasFocus);
        }
    }
}
