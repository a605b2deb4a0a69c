/*
 * Asks the root fragment to open the settings screen when clicked.
 */
package yo.tv;

import android.view.View;

/**
 * Opens the settings.
 */
class SettingsOrbClickListener implements View.OnClickListener {
  final NavigationFragment fragment;

  SettingsOrbClickListener(NavigationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    this.fragment.getTvRootFragment().openSettings();
  }
}
