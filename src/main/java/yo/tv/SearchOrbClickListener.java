/*
 * Asks the root fragment to start the location search screen when clicked.
 */
package yo.tv;

import android.view.View;

/**
 * Opens the location search.
 */
class SearchOrbClickListener implements View.OnClickListener {
  final NavigationFragment fragment;

  SearchOrbClickListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    this.fragment.getTvRootFragment().openLocationSearch();
  }
}
