/*
 * Removes the fragment's selected location on click, then lets the fragment reposition or hide its
 * menu for what is now selected.
 */
package yo.tv;

import android.view.View;

/**
 * Deletes the selected location from the list.
 */
class DeleteClickListener implements View.OnClickListener {
  final NavigationFragment fragment;

  DeleteClickListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    this.fragment.removeSelectedLocation();
    this.fragment.updateMenuVisibility();
  }
}
