package yo.wallpaper;

/**
 * Binds the settings screen's preferences once the host is ready, unless the screen has gone.
 */
class ActivityHolder implements Runnable {
    final WallpaperSettingsActivity.SettingsFragment fragment;

    ActivityHolder(WallpaperSettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.bindPreferences();
    }
}
