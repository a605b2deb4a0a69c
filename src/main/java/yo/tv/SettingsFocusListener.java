/*
 * Uses the search orb's focus scaling unchanged for the settings orb.
 */
package yo.tv;

/**
 * The settings orb grows while it has focus, as the search orb does.
 */
class SettingsFocusListener extends SearchFocusListener {

  SettingsFocusListener(NavigationFragment fragment) {
    super(fragment);
  }
}
