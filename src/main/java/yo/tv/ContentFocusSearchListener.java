/*
 * A focus-search hook for the navigation content. It compares the focused view with the fragment's
 * selected row and menu to pick the next focus. Both are read from the fragment on each search, so
 * the hook follows later selection changes.
 */
package yo.tv;

import android.view.View;

/**
 * Right from a list row goes to the row's menu when it shows; left from the menu goes back to the
 * selected row. Other moves are left to the default search (null).
 */
class ContentFocusSearchListener implements NavigationContentLayout.FocusSearchListener {
  final NavigationFragment fragment;

  ContentFocusSearchListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public View onFocusSearch(View focused, int direction) {
    LocationMenuView menu = this.fragment.menuView;
    if (direction == View.FOCUS_RIGHT && focused == this.fragment.selectedView && menu.getVisibility() == View.VISIBLE) {
      return menu.deleteButton;
    }
    // Any direct child of the menu counts here, not only the delete button. A null focus falls
    // through to the default search.
    if (direction == View.FOCUS_LEFT && focused != null && focused.getParent() == menu) {
      return this.fragment.selectedView;
    }
    return null;
  }
}
