/*
 * Scales a focused view to 120% and back to 100% when it loses focus, through the view's property
 * animator.
 */
package yo.tv;

import android.view.View;

/**
 * An orb of the navigation grows while it has focus.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
  final NavigationFragment fragment;

  SearchFocusListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    float scale = hasFocus ? 1.2f : 1f;
    v.animate().scaleX(scale).scaleY(scale);
  }
}
