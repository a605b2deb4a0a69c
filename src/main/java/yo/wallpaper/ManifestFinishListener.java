package yo.wallpaper;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

/**
 * The landscape's manifest arrived: the landscape summary is shown again with its name. A
 * cancelled load (screen closed) changes nothing.
 */
class ManifestFinishListener implements EventListener {
    final WallpaperSettingsActivity.SettingsFragment fragment;

    ManifestFinishListener(WallpaperSettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        fragment.manifestLoadTask = null;
        if (((TaskEvent) event).getTask().isCancelled() || fragment.getActivity() == null) {
            return;
        }
        fragment.refreshPreferences();
    }
}
