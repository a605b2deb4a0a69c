/*
 * Moves the selected row down by one through the list adapter, stores the new order, and keeps
 * both the list scroll and the menu on the moved row.
 */
package yo.tv;

import android.view.View;

/**
 * Moves the selected location one row down and saves the new order.
 */
class DownClickListener implements View.OnClickListener {
  final NavigationFragment fragment;

  DownClickListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    int i = this.fragment.selectedPosition;
    LocationListAdapter adapter = (LocationListAdapter) this.fragment.locationList.getAdapter();
    // Returns when nothing is selected (-1) or on the last row; with 5 rows, i = 4 returns, while
    // i = 2 calls moveItem(2, 4) and the row lands at index 3.
    if (i < 0 || i >= adapter.getItemCount() - 1) return;
    // moveItem inserts before the target index, so one row down is two ahead.
    adapter.moveItem(i, i + 2);
    this.fragment.selectedPosition = i + 1;
    this.fragment.saveLocationsToManager();
    this.fragment.locationList.scrollToPosition(i + 1);
    this.fragment.updateMenuVisibility();
  }
}
