package yo.wallpaper;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;

/**
 * A landscape file picked for the wallpaper has been imported: its new id is stored as the
 * wallpaper's landscape. A failed or cancelled import leaves the setting as it was.
 */
class ImportFinishListener implements EventListener {
    final WallpaperSettingsActivity activity;

    ImportFinishListener(WallpaperSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Event event) {
        LandscapeImportTask task = activity.landscapeImportTask;
        activity.landscapeImportTask = null;
        activity.dismissProgressDialog();
        if (task.isCancelled() || task.getError() != null || task.getResultUri() == null) {
            return;
        }
        WallpaperSettingsActivity.saveLandscapeIdOf(activity, task.getResultUri().toString());
        ((WallpaperSettingsActivity.SettingsFragment) activity.getFragment()).loadPreferences();
    }
}
