package yo.wallpaper;

/**
 * Fills the preferences from the stored wallpaper settings each time the screen starts, once the
 * host is ready.
 */
class HostStartListener implements Runnable {
    final WallpaperSettingsActivity.SettingsFragment fragment;

    HostStartListener(WallpaperSettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.refreshPreferences();
    }
}
