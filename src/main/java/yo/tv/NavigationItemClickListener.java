/*
 * Forwards a click on a navigation row to the NavigationFragment, together with the item that was
 * bound to the row when this listener was made.
 */
package yo.tv;

import android.view.View;

class NavigationItemClickListener implements View.OnClickListener {
    final LocationListAdapter adapter;
    final LocationListAdapter.NavigationItem item;

    NavigationItemClickListener(LocationListAdapter adapter, LocationListAdapter.NavigationItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        adapter.navigator.onItemClicked(item);
    }
}
