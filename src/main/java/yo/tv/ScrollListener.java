/*
 * Updates the menu on every scroll step so it stays beside the selected row.
 */
package yo.tv;

import android.support.v7.widget.RecyclerView;

/**
 * Keeps the menu beside the selected row while the list scrolls.
 */
class ScrollListener extends RecyclerView.OnScrollListener {
  final NavigationFragment fragment;

  ScrollListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // With no selected row view there is nothing to follow, so scrolling leaves the menu alone.
    if (this.fragment.selectedView == null) return;
    this.fragment.updateMenuVisibility();
  }
}
