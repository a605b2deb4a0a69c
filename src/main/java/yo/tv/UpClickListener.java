/*
 * Moves the selected row up by one through the list adapter, stores the new order, and keeps both
 * the list scroll and the menu on the moved row.
 */
package yo.tv;

import android.view.View;

/**
 * Moves the selected location one row up and saves the new order.
 */
class UpClickListener implements View.OnClickListener {
  final NavigationFragment fragment;

  UpClickListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    int i = this.fragment.selectedPosition;
    // Covers both no selection (-1) and the top row; at i = 3, moveItem(3, 2) puts the row at
    // index 2.
    if (i <= 0) return;
    LocationListAdapter adapter = (LocationListAdapter) this.fragment.locationList.getAdapter();
    adapter.moveItem(i, i - 1);
    this.fragment.selectedPosition = i - 1;
    this.fragment.saveLocationsToManager();
    this.fragment.locationList.scrollToPosition(i - 1);
    this.fragment.updateMenuVisibility();
  }
}
