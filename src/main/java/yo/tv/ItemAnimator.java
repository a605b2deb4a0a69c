/*
 * Repositions the navigation menu each time a row animation of the list ends, so it follows rows
 * that moved or disappeared.
 */
package yo.tv;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Row moves and removals animate as usual; when one ends the menu is placed beside the selected
 * row again.
 */
class ItemAnimator extends DefaultItemAnimator {
  final NavigationFragment fragment;

  ItemAnimator(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
    super.onAnimationFinished(viewHolder);
    // Runs once per finished holder, so one change animating several rows updates the menu several
    // times.
    this.fragment.updateMenuVisibility();
  }
}
